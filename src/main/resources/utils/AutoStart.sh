#!/bin/sh
# Run in a screen session by ScreenControl.startServer: the server directory, the JVM arguments as
# separate words, then the jar. Starts java again whenever it ends, until STOPP.util is there.
cd "$1" || exit 1
shift
# Keeps all but the last argument in $@; the last is the jar.
n=$#
for a do
    shift
    n=$((n - 1))
    if [ "$n" -gt 0 ]; then set -- "$@" "$a"; else jar=$a; fi
done
while :; do
    java "$@" -jar "$jar"
    if [ -f STOPP.util ]; then
        rm STOPP.util
        exit 0
    fi
done
