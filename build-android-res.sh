#!/usr/bin/env bash
# Android resource/AAR step for a plain Maven build (run by exec-maven-plugin in generate-sources).
# Needs Debian packages: aapt (aapt2), android-framework-res (API 29 framework-res.apk), unzip.
#  - unpacks every AAR listed in $AAR_LIST (maven-dependency-plugin build-classpath, includeTypes=aar)
#  - classes.jar (+ libs/*.jar) of each AAR -> $CLASSES_DIR (so javac and surefire see them)
#  - aapt2 compile of each AAR's res/ and of src/main/res, aapt2 link against framework-res.apk
#    with app ids pinned from the hand-written R.java (--stable-ids)
#  - R.java for every library package, built like AGP does: the symbols listed in the AAR's R.txt,
#    with the final ids from the linked table (aapt2 --output-text-symbols); no app R.java is generated
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail

: "${AAR_LIST:?}" "${BUILD_DIR:?}" "${CLASSES_DIR:?}" "${APP_PACKAGE:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
SRC=${SRC_DIR:-src/main}
AAPT2=${AAPT2:-aapt2}

for t in "$AAPT2" unzip awk; do
  command -v "$t" >/dev/null || { echo "missing tool: $t (apt-get install aapt unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES (apt-get install android-framework-res)" >&2; exit 1; }

OUT=$BUILD_DIR/android
AARS=$OUT/aars
GEN=$BUILD_DIR/generated-sources/aapt
TCFG=$BUILD_DIR/generated-test-resources/robolectric/com/android/tools
rm -rf "$OUT" "$GEN" "$TCFG" "$CLASSES_DIR/META-INF/services"
mkdir -p "$AARS" "$GEN" "$TCFG" "$CLASSES_DIR" "$BUILD_DIR/tmp"   # tmp: java.io.tmpdir of the test JVM

# ---- 1. unpack AARs (Maven resolution order: direct deps first, then transitives) ----
IFS=':' read -r -a aar_files <<< "$(cat "$AAR_LIST")"
flatas=()      # compiled library resources, in Maven order
declare -A pkg_rtxt  # library package -> R.txt files of its AAR(s)
i=0
for aar in "${aar_files[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i+1))
  name=$(printf '%03d-%s' "$i" "$(basename "$aar" .aar)")
  d=$AARS/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -x 'META-INF/*' 'module-info.class' -d "$CLASSES_DIR" 2> "$OUT/unzip.err" \
      || { cat "$OUT/unzip.err" >&2; exit 1; }
    # keep ServiceLoader registrations (appended, several jars may register the same service)
    for svc in $(unzip -Z1 "$j" | grep '^META-INF/services/[^/]\+$' || true); do
      mkdir -p "$CLASSES_DIR/META-INF/services"
      unzip -p "$j" "$svc" >> "$CLASSES_DIR/$svc"; echo >> "$CLASSES_DIR/$svc"
    done
  done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="//; s/"$//')
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$AARS/$name.flata"
    flatas+=("$AARS/$name.flata")
  fi
  # a library only references its R class if its R.txt has symbols
  if [ -n "$pkg" ] && grep -q . "$d/R.txt" 2>/dev/null && [ "$pkg" != "$APP_PACKAGE" ]; then
    pkg_rtxt[$pkg]="${pkg_rtxt[$pkg]:-} $d/R.txt"
  fi
done
echo "[android-res] unpacked ${#aar_files[@]} AARs, ${#flatas[@]} with resources"

# ---- 2. app resources ----
"$AAPT2" compile --dir "$SRC/res" -o "$OUT/app.flata"

# ---- 3. stable ids from the hand-written R.java ----
# R field names are mangled ('.' -> '_'); map back using the names declared in src/main/res.
RJAVA=$SRC/java/$(echo "$APP_PACKAGE" | tr . /)/R.java
{
  # resource names declared in values files (name="Theme.RoyalCashier") and file names
  grep -rhoE '<(string|color|dimen|style|bool|integer|array|string-array|integer-array|plurals|attr|item|declare-styleable|drawable|fraction)[^>]* name="[^":]+"' "$SRC/res"/values* 2>/dev/null \
    | sed -E 's/.* name="([^"]+)"/\1/' || true
  find "$SRC/res" -type f ! -path '*/values*' -exec basename {} \; | sed -E 's/\.9\.png$//; s/\.[^.]+$//'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$SRC/res" | sed 's/@+id\///' || true
} | sort -u | awk '{m=$0; gsub(/[.-]/,"_",m); print m, $0}' > "$OUT/names.txt"
awk -v pkg="$APP_PACKAGE" '
  FNR==NR { real[$1]=$2; next }
  /class[ \t]+[A-Za-z_]+[ \t]*\{/ { match($0, /class[ \t]+[A-Za-z_]+/); t=substr($0, RSTART, RLENGTH); sub(/class[ \t]+/, "", t); next }
  /static[ \t]+final[ \t]+int[ \t]+[A-Za-z0-9_]+[ \t]*=[ \t]*0x/ {
    if (t == "styleable") next
    line=$0; sub(/.*[ \t]int[ \t]+/, "", line); split(line, a, /[ \t]*=[ \t]*/); n=a[1]; v=a[2]; sub(/;.*/, "", v)
    print pkg ":" t "/" ((n in real) ? real[n] : n) " = " tolower(v)
  }' "$OUT/names.txt" "$RJAVA" > "$OUT/stable-ids.txt"
echo "[android-res] pinned $(wc -l < "$OUT/stable-ids.txt") app resource ids from $RJAVA"

# ---- 4. link ----
# overlays: deepest transitive first (reverse Maven order), app last, so the app wins
overlay_args=()
for ((k=${#flatas[@]}-1; k>=0; k--)); do overlay_args+=(-R "${flatas[$k]}"); done
overlay_args+=(-R "$OUT/app.flata")
assets_args=()
[ -d "$SRC/assets" ] && assets_args=(-A "$SRC/assets")
"$AAPT2" link -o "$OUT/resources.ap_" \
  -I "$FRAMEWORK_RES" \
  --manifest "$SRC/AndroidManifest.xml" \
  --auto-add-overlay "${overlay_args[@]}" \
  --stable-ids "$OUT/stable-ids.txt" --emit-ids "$OUT/emitted-ids.txt" \
  --output-text-symbols "$OUT/R.txt" \
  "${assets_args[@]}"

# ---- 4b. library R classes (the app keeps its hand-written R.java) ----
for pkg in "${!pkg_rtxt[@]}"; do
  dir=$GEN/$(echo "$pkg" | tr . /); mkdir -p "$dir"
  # shellcheck disable=SC2086
  sort -u ${pkg_rtxt[$pkg]} | awk -v pkg="$pkg" -v miss="$OUT/missing-$pkg.txt" '
    FNR==NR { k=$2 " " $3; if ($1 == "int[]") { v=$0; sub(/^[^{]*/, "", v); full[k]=v } else full[k]=$4; next }
    NF < 3 { next }
    { k=$2 " " $3
      if (!(k in full)) { print k > miss; next }
      t=$2; if (!(t in body)) order[++n]=t
      body[t]=body[t] "    public static final " $1 " " $3 " = " full[k] ";\n" }
    END {
      print "/* Generated by build-android-res.sh from the AAR R.txt and the linked resource table. */"
      print "package " pkg ";\n"
      print "public final class R {"
      print "  private R() {}"
      for (i=1; i<=n; i++) { print "  public static final class " order[i] " {"; print "    private " order[i] "() {}"; printf "%s", body[order[i]]; print "  }" }
      print "}"
    }' "$OUT/R.txt" - > "$dir/R.java"
  # e.g. material 1.4.0 was built against appcompat 1.1.0 whose abc_* drawables appcompat 1.3.1 removed;
  # AGP drops such symbols the same way (the library code does not use them)
  if [ -s "$OUT/missing-$pkg.txt" ]; then
    echo "[android-res] note: $pkg: dropped $(wc -l < "$OUT/missing-$pkg.txt") R.txt symbols no resource defines (see $OUT/missing-$pkg.txt)"
  fi
done

# ---- 5. verify pinned ids really landed ----
if ! awk 'FNR==NR { want[$1]=$3; next } ($1 in want) && want[$1] != $3 { printf "id mismatch %s: want %s got %s\n", $1, want[$1], $3; bad=1 } END { exit bad }' \
     "$OUT/stable-ids.txt" "$OUT/emitted-ids.txt"; then
  echo "[android-res] stable ids were not honoured" >&2; exit 1
fi
missing=$(awk 'FNR==NR { have[$1]=1; next } !($1 in have) { print $1 }' "$OUT/emitted-ids.txt" "$OUT/stable-ids.txt")
[ -z "$missing" ] || echo "[android-res] WARNING: R.java ids without a resource: $missing" >&2

# ---- 6. Robolectric build-system config (keys read by org.robolectric.internal.DefaultManifestFactory) ----
cat > "$TCFG/test_config.properties" <<EOF
android_merged_manifest=$(cd "$SRC" && pwd)/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
echo "[android-res] resources.ap_ ok, $(find "$GEN" -name R.java | wc -l) library R classes ($(du -sk "$GEN" | cut -f1) KiB)"
