#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) and links the app's resources with theirs through Debian's
# aapt into one resource APK for Robolectric. Run by Maven in generate-sources:
#   tools/resources.sh <folder with main/ and test/ AARs> <target folder>
# The committed R.java files keep their ids: a public.xml made from them pins each resource, and
# the other libraries' R classes are written from their R.txt with the linked values.
set -euo pipefail
aars=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
appres=$target/app-res
gen=$target/generated-sources/r
out=$target/aapt
rm -rf "$appres" "$gen" "$out"
mkdir -p "$unpacked" "$appres" "$gen" "$out" "$target/classes" "$target/test-classes"

# 1. Classes: the main libraries' into target/classes, the test ones' into target/test-classes.
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    for aar in "$aars/$kind"/*.aar; do
        dir=$unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
    done
done

# 2. aapt2-only syntax in the libraries' resources, rewritten for aapt1.
find "$unpacked" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' {} +
# aapt1 misses a forward @id/x to an @+id/x of an overlay: every id a layout names may make it.
find "$unpacked" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# 3. The app's resources, with public.xml from the committed R classes: the style names have '.'
#    where R has '_', and each id is declared here, as aapt1 pins no id that a layout makes. One resource of each other type the libraries use is pinned too, so that
#    type 0x01 stays free, as aapt1 wants it for attr or nothing.
cp -r src/main/res/. "$appres"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk '/static final class/ { type = $5 }
         type != "styleable" && /public static int [A-Za-z_0-9]+ = [0-9]+;/ {
             name = $4; if (type == "style") gsub(/_/, ".", name)
             sub(/;/, "", $6); printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, $6
             if (type == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", name
         }' src/main/java/com/melmevia/app/R.java src/main/java/androidx/recyclerview/R.java
    cat <<'EOF'
    <public type="anim" name="abc_fade_in" id="0x7f020000"/>
    <public type="animator" name="design_appbar_state_list_animator" id="0x7f040000"/>
    <public type="bool" name="abc_action_bar_embed_tabs" id="0x7f090000"/>
    <public type="integer" name="abc_config_activityDefaultDur" id="0x7f0a0000"/>
    <public type="interpolator" name="btn_checkbox_checked_mtrl_animation_interpolator_0" id="0x7f0c0000"/>
    <public type="plurals" name="mtrl_badge_content_description" id="0x7f0f0000"/>
</resources>
EOF
} > "$appres/values/public.xml"

# 4. Link: the app first, then material, appcompat, fragment, activity and the rest, as the first
#    -S wins.
order="material appcompat-1 fragment activity-1"
libs=()
for first in $order; do
    for dir in "$unpacked"/$first*; do libs+=("$dir"); done
done
for dir in "$unpacked"/*; do
    case " ${libs[*]} " in *" $dir "*) ;; *) libs+=("$dir") ;; esac
done
args=()
for dir in "${libs[@]}"; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$framework" -S "$appres" "${args[@]}" \
    -J "$out" --output-text-symbols "$out" -F "$target/resources.ap_"

# 5. Each library's R class, with the names in its own R.txt and the values aapt gave them.
#    androidx.recyclerview's R is committed, and names no longer linked are skipped.
for dir in "${libs[@]}"; do
    [ -s "$dir/R.txt" ] || continue
    package=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$package" = androidx.recyclerview ] && continue
    file=$gen/${package//.//}/R.java
    mkdir -p "$(dirname "$file")"
    awk -v package="$package" '
        FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; linked[key] = substr($0, 4); next }
        { key = $2 " " $3 }
        !(key in linked) || seen[key]++ { next }
        {
            if (!($2 in body)) types[++count] = $2
            value = linked[key]
            if ($1 == "int[]") { gsub(/[{}]/, "", value); value = "{" value "}" }
            body[$2] = body[$2] "        public static " $1 " " $3 " = " value ";\n"
        }
        END {
            print "package " package ";\n\npublic final class R {"
            for (i = 1; i <= count; i++)
                printf "    public static final class %s {\n%s    }\n", types[i], body[types[i]]
            print "}"
        }' "$out/R.txt" "$dir/R.txt" > "$file"
done
