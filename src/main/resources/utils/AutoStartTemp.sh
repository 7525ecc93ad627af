#!/bin/sh
# Run in a screen session by TempServerControl.startInTemp: the copy's directory, the JVM arguments
# as separate words, then the jar, the screen name, the original directory and tempFolder. Starts
# java again whenever it ends, after refreshing the copy from the original, until STOPP.util is
# there; the marker stays, startInTemp removes it before the next start.
cd "$1" || exit 1
shift
# Keeps the JVM arguments in $@ and the last four arguments in variables.
n=$#
for a do
    shift
    n=$((n - 1))
    case $n in
        3) jar=$a ;;
        2) screen=$a ;;
        1) original=$a ;;
        0) temp=$a ;;
        *) set -- "$@" "$a" ;;
    esac
done
while :; do
    java "$@" -jar "$jar"
    [ -f STOPP.util ] && exit 0
    rsync -a "$original" "$temp"/"$screen"/ --exclude logs/
done
