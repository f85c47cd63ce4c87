# SOUL media session helper (Windows only), started by MediaSession.java.
# Prints the Spotify media session as one JSON object a line, about twice a second:
#   {"ok":true,"title","artist","album","pos","dur","updated","playing","art","key"}  (times in ms)
#   {"ok":false,"reason":"no-session"}  when Spotify has no session
# Runs the commands written to -CmdFile (toggle, next, previous), saves the cover into -ArtDir,
# and exits when the game's process (-ParentPid) ends.
param([string]$ArtDir, [int]$ParentPid, [string]$CmdFile)

$ErrorActionPreference = 'Stop'
[Console]::OutputEncoding = [System.Text.Encoding]::UTF8

$parent = Get-Process -Id $ParentPid -ErrorAction SilentlyContinue
if ($parent -eq $null) { exit }

Add-Type -AssemblyName System.Runtime.WindowsRuntime
$asTask = [System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object {
    $_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and
    $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1' } | Select-Object -First 1

# Waits for a WinRT IAsyncOperation<T> and returns its result.
function Await($operation, [Type]$type) {
    $task = $asTask.MakeGenericMethod($type).Invoke($null, @($operation))
    $task.Wait(-1) | Out-Null
    $task.Result
}

$null = [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager, Windows.Media.Control, ContentType = WindowsRuntime]
$null = [Windows.Storage.Streams.DataReader, Windows.Storage.Streams, ContentType = WindowsRuntime]
$manager = Await ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) `
    ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])

function Say($object) {
    [Console]::Out.WriteLine(($object | ConvertTo-Json -Compress))
    [Console]::Out.Flush()
}

# Writes the session's thumbnail to a new file and returns its path ("" when there is none).
$artCount = 0
function SaveArt($thumbnail) {
    if ($thumbnail -eq $null) { return '' }
    $stream = Await ($thumbnail.OpenReadAsync()) ([Windows.Storage.Streams.IRandomAccessStreamWithContentType])
    $reader = New-Object Windows.Storage.Streams.DataReader($stream.GetInputStreamAt(0))
    $size = [uint32]$stream.Size
    $null = Await ($reader.LoadAsync($size)) ([uint32])
    $bytes = New-Object byte[] $size
    $reader.ReadBytes($bytes)
    $reader.Dispose()
    $stream.Dispose()
    # Two names in turn, so the file the game may still be reading is not overwritten.
    $script:artCount++
    $path = Join-Path $ArtDir ('cover_' + ($script:artCount % 2) + '.jpg')
    [System.IO.File]::WriteAllBytes($path, $bytes)
    $path
}

$lastKey = $null
$art = ''
while (-not $parent.HasExited) {
    try {
        $session = $manager.GetSessions() | Where-Object { $_.SourceAppUserModelId -like '*Spotify*' } | Select-Object -First 1

        if ((Test-Path $CmdFile) -and $session -ne $null) {
            $command = (Get-Content $CmdFile -Raw).Trim()
            Remove-Item $CmdFile
            switch ($command) {
                'toggle'   { $null = Await ($session.TryTogglePlayPauseAsync()) ([bool]) }
                'next'     { $null = Await ($session.TrySkipNextAsync()) ([bool]) }
                'previous' { $null = Await ($session.TrySkipPreviousAsync()) ([bool]) }
            }
        }

        if ($session -eq $null) {
            Say ([ordered]@{ ok = $false; reason = 'no-session' })
        } else {
            $props = Await ($session.TryGetMediaPropertiesAsync()) `
                ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])
            $timeline = $session.GetTimelineProperties()
            $key = $props.Title + '|' + $props.Artist
            if ($key -ne $lastKey) {
                $art = SaveArt $props.Thumbnail
                $lastKey = $key
            }
            Say ([ordered]@{
                ok      = $true
                title   = $props.Title
                artist  = $props.Artist
                album   = $props.AlbumTitle
                pos     = [long]$timeline.Position.TotalMilliseconds
                dur     = [long]$timeline.EndTime.TotalMilliseconds
                updated = $timeline.LastUpdatedTime.ToUnixTimeMilliseconds()
                playing = ($session.GetPlaybackInfo().PlaybackStatus -eq 'Playing')
                art     = $art
                key     = $key
            })
        }
    } catch {
        Say ([ordered]@{ ok = $false; reason = 'error' })
    }
    Start-Sleep -Milliseconds 500
}
