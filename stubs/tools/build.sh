#!/bin/bash
# Builds the stand-ins of the outside tools that the SWT program (002_jiagu) runs from lib/ of its
# working directory: bsds.jar (stubs/tools/bsds) and bsd.jar (stubs/tools/bsd) with the jars that
# bsd.jar names on its Class-Path (jbsdiff, commons-compress).
# Run from the repository root:  bash stubs/tools/build.sh [LIB_DIR]   (default 002_jiagu/lib)
set -euo pipefail
lib=${1:-002_jiagu/lib}
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

for artifact in io.sigpipe:jbsdiff:1.0 org.apache.commons:commons-compress:1.21; do
	mvn -q -B dependency:copy -Dartifact="$artifact" -DoutputDirectory="$tmp/deps"
done
javac -d "$tmp/bsds" stubs/tools/bsds/Bsds.java
javac -cp "$tmp/deps/*" -d "$tmp/bsd" stubs/tools/bsd/Bsd.java
echo "Class-Path: jbsdiff-1.0.jar commons-compress-1.21.jar" > "$tmp/bsd.mf"

mkdir -p "$lib"
jar --create --file "$lib/bsds.jar" --main-class bsds.Bsds -C "$tmp/bsds" .
jar --create --file "$lib/bsd.jar" --main-class bsd.Bsd --manifest "$tmp/bsd.mf" -C "$tmp/bsd" .
cp "$tmp/deps/jbsdiff-1.0.jar" "$tmp/deps/commons-compress-1.21.jar" "$lib/"
