#!/usr/bin/env bash
# Compiles the whole tree (src/main/java and the stubs, without the pom's list of left-out files)
# and prints the compile errors counted per package. With a path fragment as argument it prints
# the errors of the files whose path holds it too, e.g. scripts/check-tree.sh student/activity
set -uo pipefail
cd "$(dirname "$0")/.."
[ -d target/aar-res ] || mvn -q -B generate-sources >/dev/null
[ -s target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
if ! R_OUT="$work/r" AP_OUT="$work/res.ap_" bash scripts/prepare.sh > "$work/aapt.log" 2>&1; then
    echo "aapt failed:"; cat "$work/aapt.log"; exit 1
fi
find src/main/java "$work/r" stubs/*/src/main/java -name '*.java' -not -path 'stubs/server/*' > "$work/files" 2>/dev/null
javac -nowarn -proc:none -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -Xlint:none -XDshould-stop.ifError=FLOW \
    -cp "$(cat target/cp.txt):target/classes" -d "$work/out" @"$work/files" > "$work/errors" 2>&1
total=$(grep -c ': error:' "$work/errors")
echo "compile errors: $total"
grep ': error:' "$work/errors" | sed -E 's|^src/main/java/com/dalverix/studybuddy/||; s|/[^/]*\.java:.*||; s|\.java:.*||' \
    | sort | uniq -c | sort -rn
if [ $# -gt 0 ]; then
    awk -v f="$1" '/: error:/ { show = index($0, f) > 0 } show' "$work/errors"
fi
[ "$total" -eq 0 ]
