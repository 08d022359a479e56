#!/bin/bash
# Run by Maven (generate-sources) from the project root, after copy-dependencies put every AAR
# into target/aars. Maven's class path cannot read classes inside an AAR, so their jars are
# unpacked into target/classes (Robolectric's androidx.test AARs into target/test-classes);
# then aapt builds R.java and the resource apk from the app's and the support AARs' res.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/native $T/generated-sources/r
res=() pkgs=()
for aar in $T/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    case $(basename "$aar") in
        androidx.test*) out=$T/test-classes ;;
        *) out=$T/classes
           [ -d "$d/res" ] && res+=(-S "$d/res")
           pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")) ;;
    esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
# The app's res comes first so it wins; support-vector-drawable and animated-vector-drawable
# share a package, hence the dedup.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages $(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:) \
    -F $T/resources.apk -A src/main/assets
