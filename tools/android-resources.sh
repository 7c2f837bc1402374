#!/bin/bash
# Android resource step of the Maven build (run by maven-antrun-plugin in generate-sources,
# from the project root, after maven-dependency-plugin copied every AAR to target/android/aar).
#  1. explodes each AAR, puts its classes.jar (and libs/*.jar) into target/classes, so both
#     compilers and surefire see them (Maven itself puts no AAR on a class path);
#  2. makes the AAR res/ readable for aapt 1 (Debian's aapt 10.0.0, not aapt2);
#  3. runs aapt once over the app res + all AAR res: one id space, R.java for the app package
#     and for every AAR package (--extra-packages), and target/android/resources.ap_ for Robolectric;
#  4. compiles those R.java files into target/classes;
#  5. writes the parents flavour (the same code and resources under the application package
#     com.edmodo.parents, with its file-provider authority): target/android/parents/AndroidManifest.xml
#     and target/android/parents/resources.ap_, which ParentsTestRunner hands to Robolectric.
# Settings (environment): AAPT, FRAMEWORK_RES, JAVAC, EXTRA_R_PACKAGES, HAND_KEPT_R_PACKAGES (colon lists).
set -euo pipefail
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
OUT=target/android
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT/exploded" "$OUT/r" "$OUT/resources.ap_" "$OUT/parents"
mkdir -p "$OUT/exploded" "$OUT/r" "$OUT/parents" target/classes
shopt -s nullglob
for aar in "$OUT"/aar/*.aar; do
  d="$OUT/exploded/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    unzip -q -o "$jar" -d target/classes -x 'META-INF/*'
    # Kotlin finds a library's top-level functions (core-ktx's View.isVisible, ...) through its module file
    unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d target/classes 2>/dev/null || true
  done
done

# aapt 1 cannot read some things aapt2 accepts in AAR resources:
#  <id name="x"/>                      -> <item type="id" name="x"/>
#  <attr format="..." name="android:x"/> (re-declared framework attr) -> <attr name="android:x"/>
#  "@id/x" used before "@+id/x" in the same layout -> "@+id/x"
find "$OUT/exploded" -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -pi -e '
  s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
  s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>#<attr name="$1"/>#g;
  s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>#<attr name="$1"/>#g;'
find "$OUT/exploded" -path '*/res/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
skip=":${app_pkg}:${HAND_KEPT_R_PACKAGES:-}:"
res=(-S src/main/res)
pkgs=()
for d in "$OUT"/exploded/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an AAR whose R.txt is empty has no R class to generate
  if [ -s "$d/R.txt" ] && [[ "$skip" != *":$pkg:"* ]]; then pkgs+=("$pkg"); skip="$skip$pkg:"; fi
done
IFS=: read -r -a extra <<< "${EXTRA_R_PACKAGES:-}"
for pkg in "${extra[@]}"; do [[ -n "$pkg" && "$skip" != *":$pkg:"* ]] && pkgs+=("$pkg") && skip="$skip$pkg:"; done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# AAR assets too (the LaTeX engine reads its fonts and symbol tables from them)
for d in "$OUT"/exploded/*/assets; do [ -n "$(ls -A "$d")" ] && assets+=(-A "$d"); done

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$OUT/r" -F "$OUT/resources.ap_"
# compile the R classes right away into target/classes (a few seconds even for the real app,
# whose aapt 1 R.java files hold every id of the app): no extra source root needed
find "$OUT/r" -name R.java > "$OUT/r-sources.txt"
"${JAVAC:-javac}" -nowarn -encoding UTF-8 -d target/classes @"$OUT/r-sources.txt"
# the parents flavour: no R (the code keeps the classroom R package), only its package and manifest
sed -e "s/package=\"$app_pkg\"/package=\"com.edmodo.parents\"/" -e 's/"com\.edmodo\.fileprovider"/"com.edmodo.parents.fileprovider"/' \
  src/main/AndroidManifest.xml > "$OUT/parents/AndroidManifest.xml"
"$AAPT" package -f --auto-add-overlay --no-version-vectors \
  -M "$OUT/parents/AndroidManifest.xml" -I "$FRAMEWORK_RES" "${res[@]}" "${assets[@]}" -F "$OUT/parents/resources.ap_"
echo "aapt: R for $app_pkg + ${#pkgs[@]} extra packages (compiled), $(( ${#res[@]} / 2 )) res dirs"
