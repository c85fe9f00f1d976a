#!/bin/sh
# Stand-in for apktool's Windows launcher, run as  apktool.bat d [-r] -f APK OUTDIR  or  b -f DIR
# Hands on to Debian's apktool, which wants the output folder after -o.
cmd=$1
shift
if [ "$cmd" = d ]; then
	flags=
	apk=
	out=
	for arg in "$@"; do
		case $arg in
			-*) flags="$flags $arg" ;;
			*) if [ -z "$apk" ]; then apk=$arg; else out=$arg; fi ;;
		esac
	done
	exec apktool d $flags "$apk" ${out:+-o "$out"}
fi
exec apktool "$cmd" "$@"
