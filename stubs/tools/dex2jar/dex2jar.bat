#!/bin/sh
# Stand-in for dex2jar's launcher, run as  dex2jar.bat DEXFILE
# Hands on to the served dex2jar (de.femtopedia.dex2jar:dex-tools, in dex2jar.jar beside this file)
# and writes <name>_dex2jar.jar beside the dex file.
here=$(dirname "$0")
exec java -cp "$here/dex2jar.jar" com.googlecode.dex2jar.tools.Dex2jarCmd -f -o "${1%.dex}_dex2jar.jar" "$1"
