#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# and compiles the app's and the libraries' resources with Debian's aapt v1 into R classes and
# target/android/resources.ap_ (what Robolectric loads).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/aar $T/aar-res $T/generated-sources/aapt
mkdir -p $T/aar $T/aar-res $T/classes $T/test-aar-classes $T/generated-sources/aapt $T/android

unpack_classes() { # aar, destination folder
    local dir=$T/aar/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -o -q "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -o -q "$jar" -d "$2"; fi
    done
    return 0
}

for aar in $T/test-aars/*.aar; do unpack_classes "$aar" $T/test-aar-classes; done

resdirs=()
packages=()
for aar in $T/aars/*.aar; do
    unpack_classes "$aar" $T/classes
    dir=$T/aar/$(basename "$aar" .aar)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" $T/aar-res/$(basename "$aar" .aar)
        resdirs+=(-S $T/aar-res/$(basename "$aar" .aar))
    fi
    # cardview keeps the committed androidx/cardview/R.java.
    if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ]; then
        packages+=("$pkg")
    fi
done

# The AARs' resources are written for aapt2; make them readable for aapt v1, and declare every
# @id/x in ids.xml, since aapt v1 needs an id declared before it is used.
python3 - $T/aar-res <<'PY'
import os, re, sys
root = sys.argv[1]
used, declared = set(), set()

def dedupe(match):
    # aapt v1 refuses an attr named twice in one styleable.
    seen, out = set(), []
    for line in match.group(0).split("\n"):
        name = re.search(r'<attr name="([^"]+)"\s*/>', line)
        if name and name.group(1) in seen:
            continue
        if name:
            seen.add(name.group(1))
        out.append(line)
    return "\n".join(out)
for base, _, files in os.walk(root):
    for name in files:
        if not name.endswith(".xml"):
            continue
        path = os.path.join(base, name)
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, new, flags=re.S)
        used.update(re.findall(r'@id/([A-Za-z0-9_]+)', new))
        declared.update(re.findall(r'<item type="id" name="([^"]+)"', new))
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
os.makedirs(os.path.join(root, "zz-ids", "values"), exist_ok=True)
with open(os.path.join(root, "zz-ids", "values", "ids.xml"), "w") as out:
    out.write("<resources>\n")
    for name in sorted(used - declared):
        out.write('  <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
PY
resdirs+=(-S $T/aar-res/zz-ids)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I $FRAMEWORK \
    -S src/main/res "${resdirs[@]}" \
    -J $T/generated-sources/aapt \
    --extra-packages "$extra" \
    -F $T/android/resources.ap_
