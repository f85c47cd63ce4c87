# SOUL audio level helper (Windows only), started by AudioPeak.java.
# Prints the default output device's peak level (0..1) about 20 times a second, one a line;
# -1 while it can't be read. Exits when the game's process (-ParentPid) ends.
param([int]$ParentPid)

$parent = Get-Process -Id $ParentPid -ErrorAction SilentlyContinue
if ($parent -eq $null) { exit }

Add-Type -TypeDefinition @'
using System;
using System.Runtime.InteropServices;

[ComImport, Guid("BCDE0395-E52F-467C-8E3D-C4579291692E")]
class MMDeviceEnumerator {}

[Guid("A95664D2-9614-4F35-A746-DE8DB63617E6"), InterfaceType(ComInterfaceType.InterfaceIsIUnknown)]
interface IMMDeviceEnumerator {
    int EnumAudioEndpoints();
    [PreserveSig] int GetDefaultAudioEndpoint(int dataFlow, int role, out IMMDevice device);
}

[Guid("D666063F-1587-4E43-81F1-B948E807363F"), InterfaceType(ComInterfaceType.InterfaceIsIUnknown)]
interface IMMDevice {
    [PreserveSig] int Activate(ref Guid iid, int clsCtx, IntPtr activationParams,
        [MarshalAs(UnmanagedType.IUnknown)] out object result);
}

[Guid("C02216F6-8C67-4B5B-9D00-D008E73E0064"), InterfaceType(ComInterfaceType.InterfaceIsIUnknown)]
interface IAudioMeterInformation {
    [PreserveSig] int GetPeakValue(out float peak);
}

public static class SoulPeak {
    static IAudioMeterInformation meter;

    // The peak of the default playback device (render, multimedia role).
    public static float Read() {
        if (meter == null) {
            var devices = (IMMDeviceEnumerator) new MMDeviceEnumerator();
            IMMDevice device;
            Marshal.ThrowExceptionForHR(devices.GetDefaultAudioEndpoint(0, 1, out device));
            Guid iid = typeof(IAudioMeterInformation).GUID;
            object result;
            Marshal.ThrowExceptionForHR(device.Activate(ref iid, 23, IntPtr.Zero, out result));
            meter = (IAudioMeterInformation) result;
        }
        float peak;
        Marshal.ThrowExceptionForHR(meter.GetPeakValue(out peak));
        return peak;
    }

    // After an error (e.g. the default device changed) the device is looked up again.
    public static void Reset() { meter = null; }
}
'@

$invariant = [System.Globalization.CultureInfo]::InvariantCulture
while (-not $parent.HasExited) {
    try {
        $level = [SoulPeak]::Read()
    } catch {
        [SoulPeak]::Reset()
        $level = -1
    }
    [Console]::Out.WriteLine(([float]$level).ToString($invariant))
    [Console]::Out.Flush()
    Start-Sleep -Milliseconds 50
}
