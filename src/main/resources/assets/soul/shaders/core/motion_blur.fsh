#version 150

#moj_import <minecraft:dynamictransforms.glsl>

uniform sampler2D InSampler;

in vec2 texCoord;

out vec4 fragColor;

// The previous frame, blended over the new one at ColorModulator's alpha (the blur strength).
void main() {
    fragColor = vec4(texture(InSampler, texCoord).rgb, ColorModulator.a);
}
