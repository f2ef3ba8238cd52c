# Run by Maven (generate-sources) after dependency:copy-dependencies put every AAR in target/aar:
# puts their classes into target/classes, and builds the R classes and target/resources.apk
# (which Robolectric loads) from src/main/res plus every AAR's res/ with Debian's aapt (aapt1).
set -e
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] ||
  { apt-get update -q && apt-get install -y -q aapt android-framework-res unzip; } >/dev/null
T=target
# R ids are final and get inlined: wipe compiled classes so that Maven recompiles everything
rm -rf $T/aar-x $T/gen $T/classes $T/test-classes; mkdir -p $T/classes $T/gen $T/aar-x
S="-S src/main/res" OLD="" P=""
for f in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $f .aar); unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml); P="$P:$p"
  [ -d $d/res ] || continue
  # aapt2-isms that aapt1 rejects: <id name=..>, forward "@id/" refs, a format on an android: attr
  find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/"@id\//"@+id\//g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  case $p in
    android.support.*) # old support lib (for material-dialogs): put last (= lowest priority) so it only
      # adds the names androidx lacks; its attr/styleable definitions clash with androidx's: drop them
      find $d/res -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<declare-styleable.*?<\/declare-styleable>//gs; s/<attr\b[^>]*\/>//g; s/<attr\b.*?<\/attr>//gs' {} +
      OLD="$OLD -S $d/res";;
    *) S="$S -S $d/res";;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S $OLD -I $FW \
  --extra-packages ${P#:} -J $T/gen -F $T/resources.apk >$T/aapt.log 2>&1 || { cat $T/aapt.log; exit 1; }
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
rm -rf $T/aar   # so that an AAR whose version changed is not merged twice next time
