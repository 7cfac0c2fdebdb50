#!/usr/bin/env bash
# Runs at generate-sources (pom.xml): unpacks the AARs, links the resources with Debian's aapt into R and
# target/resources.ap_ (read by Robolectric), writes BuildConfig, and stages the sources that the build
# compiles (src/main/java less the files named in the pom's build.excluded, given here as $1).
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r

# 1. Each AAR: its res and manifest under target/aar/NAME, its classes into target/classes.
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$target/classes" "$gen"
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt (1) does not take some aapt2-era syntax.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
            -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
            -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    fi
done

# 2. One R for the app package and every library's res, and the resources apk.
res_args=(-S src/main/res)
packages=()
for dir in "$target"/aar/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
# The libraries' assets (libphonenumber's metadata...) go into the apk too; aapt takes one assets folder.
rm -rf "$target/assets" && mkdir -p "$target/assets"
for dir in "$target"/aar/*/assets; do [ -d "$dir" ] && cp -r "$dir"/. "$target/assets/"; done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$framework" -J "$gen" -A "$target/assets" -F "$target/resources.ap_"

# 3. Library code reads R in its own package: each library R's inner classes extend the app's
#    (a static field is found through the superclass), so the app's inner classes are made non-final.
app_r=$gen/com/evrovia/ontherun/R.java
sed -i 's/public static final class/public static class/' "$app_r"
inner=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$app_r")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
    [ "$pkg" = com.evrovia.ontherun ] && continue
    dir=$gen/${pkg//.//}
    mkdir -p "$dir"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for t in $inner; do echo "    public static class $t extends com.evrovia.ontherun.R.$t {}"; done
        echo "}"
    } > "$dir/R.java"
done

cat > "$gen/com/evrovia/ontherun/BuildConfig.java" <<'EOF'
package com.evrovia.ontherun;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
EOF

# 4. The sources this build compiles.
rm -rf "$target/src-build"
cp -r src/main/java "$target/src-build"
(
    cd "$target/src-build"
    for pattern in ${1:-}; do
        rm -rf -- $pattern
    done
)

# 5. The backend replacement's certificate for every host in stubs/backend/hosts, and a trust store
#    holding it (the JVM's javax.net.ssl.trustStore in the tests and the start command).
if [ ! -f "$target/stub-backend.p12" ]; then
    san=$(awk '!/^#/ && NF > 1 { printf "%sdns:%s", sep, $2; sep = "," }' stubs/backend/hosts)
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-backend \
        -ext "san=$san" -keystore "$target/stub-backend.p12" -storetype PKCS12 -storepass changeit -noprompt
    keytool -exportcert -alias backend -keystore "$target/stub-backend.p12" -storepass changeit \
        -file "$target/stub-backend.cer"
    keytool -importcert -alias backend -file "$target/stub-backend.cer" -keystore "$target/stub-trust.p12" \
        -storetype PKCS12 -storepass changeit -noprompt
fi
