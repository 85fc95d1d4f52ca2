' wmiCon.vbs: runs a command on a Windows host through WMI and prints its output.
' Called by WmiSession.execCommand as:
'   CScript wmiCon.vbs host user password command path waittime
' host 127.0.0.1 is this machine (WMI takes no credentials for it). The command runs under cmd /c on the
' host with its output redirected to a file in the host's %windir%\Temp, read back over the ADMIN$ share.
' path (the caller's working directory) is accepted and not needed here. waittime (ms) is the interval at
' which the script checks whether the command has ended.
' Prints "execute success:" and the output, "execute failed: <reason>" or "param count error";
' the exit code stays 0 so that the caller reads these markers.
Option Explicit

If WScript.Arguments.Count <> 6 Then
    WScript.Echo "param count error"
    WScript.Quit 0
End If

Dim host, user, password, command, path, waitTime
host = WScript.Arguments(0)
user = WScript.Arguments(1)
password = WScript.Arguments(2)
command = WScript.Arguments(3)
path = WScript.Arguments(4)
waitTime = CLng(WScript.Arguments(5))

Dim shell, fso, locator, service, process, outName, remoteFile, localFile, pid, result, elapsed, share
Set shell = CreateObject("WScript.Shell")
Set fso = CreateObject("Scripting.FileSystemObject")

On Error Resume Next

' Connect to root\cimv2 of the host
Set locator = CreateObject("WbemScripting.SWbemLocator")
If host = "127.0.0.1" Then
    Set service = locator.ConnectServer(host, "root\cimv2")
Else
    Set service = locator.ConnectServer(host, "root\cimv2", user, password)
End If
If Err.Number <> 0 Then Fail "connect " & host & ": " & Err.Description
service.Security_.ImpersonationLevel = 3

' Start the command, its output going to %windir%\Temp\wmiCon_<name>.txt on the host
Randomize
outName = "wmiCon_" & CStr(Int(Rnd * 1000000)) & ".txt"
Set process = service.Get("Win32_Process")
If Err.Number <> 0 Then Fail "Win32_Process: " & Err.Description
result = process.Create("cmd /c " & command & " > %windir%\Temp\" & outName & " 2>&1", Null, Null, pid)
If Err.Number <> 0 Then Fail "create: " & Err.Description
If result <> 0 Then Fail "Win32_Process.Create returned " & result

' Wait until the process has ended (at most 10 minutes)
elapsed = 0
Do While service.ExecQuery("SELECT ProcessId FROM Win32_Process WHERE ProcessId = " & pid).Count > 0 _
        And elapsed < 600000
    WScript.Sleep waitTime
    elapsed = elapsed + waitTime
Loop

' Read the output file: locally, or over the ADMIN$ share (%windir%) of the host
If host = "127.0.0.1" Then
    remoteFile = shell.ExpandEnvironmentStrings("%windir%") & "\Temp\" & outName
Else
    share = "\\" & host & "\ADMIN$"
    shell.Run "net use " & share & " """ & password & """ /user:" & user, 0, True
    remoteFile = share & "\Temp\" & outName
End If
Dim stream, output
Set stream = fso.OpenTextFile(remoteFile, 1)
If Err.Number <> 0 Then Fail "read " & remoteFile & ": " & Err.Description
output = ""
If Not stream.AtEndOfStream Then output = stream.ReadAll
stream.Close
fso.DeleteFile remoteFile
If host <> "127.0.0.1" Then shell.Run "net use " & share & " /delete /y", 0, True

WScript.Echo "execute success:" & output
WScript.Quit 0

Sub Fail(reason)
    WScript.Echo "execute failed: " & reason
    WScript.Quit 0
End Sub
