@echo off
rem Starts the AlmaServer print server with javaw, in the background, on the installation's port.
rem The installation folder (ALMA_PATH) is the parent of this bin folder; lib holds alma-server.jar and its libraries.
set PORT=8765
set ALMA_PATH=%~dp0..
start "" javaw -DALMA_PATH="%ALMA_PATH%" -cp "%ALMA_PATH%\lib\*" fr.welsalor.birttools.pdf.AlmaServer %PORT%
