#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs in target/aars, puts their classes into
# target/classes and runs aapt over the app's and their resources, giving the R classes
# (target/generated-sources/r) and the resource package Robolectric reads (target/app.ap_).
set -e
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r && mkdir -p aar classes generated-sources/r
res=() packages=()
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    unzip -qo "$file" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
    [ -d "$dir/res" ] || continue
    # aapt v1 does not read <id name="x"/>.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -J generated-sources/r \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F app.ap_
