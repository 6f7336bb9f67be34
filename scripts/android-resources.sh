#!/usr/bin/env bash
# Puts the support library AARs' classes into target/classes, links the app's resources and assets
# with theirs through Debian's aapt into target/resources.ap_ (the apk Robolectric loads), and
# compiles the R classes aapt generates.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes
res=()
packages=()
for aar in target/dependency/*.aar; do
	dir=target/aar/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		unzip -qo "$dir/classes.jar" -d target/classes
	fi
	if [ -d "$dir/res" ]; then
		res+=(-S "$dir/res")
	fi
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -0 jpg -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
	-A src/main/assets --extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-J target/gen -F target/resources.ap_
javac -nowarn --release 8 -d target/classes $(find target/gen -name '*.java')
