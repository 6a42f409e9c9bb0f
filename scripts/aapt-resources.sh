#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each aar's classes into target/classes (test-only
# aars' into target/test-classes), merges the app's and the aars' resources with one aapt call
# (R classes into $3, resource table target/app.ap_), and writes
# com/android/tools/test_config.properties, where Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=$1 test_aars=$2 gen=$3 top=$PWD
work=target/aar-res
rm -rf "$gen" "$work"
mkdir -p "$gen" "$work" target/classes target/test-classes/com/android/tools
res=() pkgs=
for aar in "$aars"/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ]; then
        # Debian's aapt 1 rejects <id name="x"/> in values files
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
done
for aar in "$test_aars"/*.aar; do
    [ -f "$aars/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > "$work/test.jar"
    unzip -qo "$work/test.jar" -d target/test-classes
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    -F target/app.ap_ --extra-packages "${pkgs#:}"

# androidx/appcompat/R$string.java (in src) is appcompat's R.string: its ids must be the ones aapt
# gave (res/values/public.xml pins them), and the generated R must not define the class again.
r=$gen/androidx/appcompat/R.java
while read -r name id; do
    grep -q "int $name=$(printf '0x%08x' "$id");" "$r" \
        || { echo "aapt id of string/$name is not the one in R\$string.java" >&2; exit 1; }
done < <(sed -n 's/.*int \([a-z_]*\) = \([0-9]*\);.*/\1 \2/p' 'src/main/java/androidx/appcompat/R$string.java')
perl -0pi -e 's/\n    public static final class string \{.*?\n    \}//s' "$r"

package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/app.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=$package
PROPS
