#!/bin/bash
# The all-sources mode: compiles every file of src/main/java (Kotlin, then Java against what
# Kotlin produced) without stopping at errors, and writes the full error list.
#   tools/all-errors.sh            every source file (the same as `mvn -Pall`, but it goes on past errors)
#   tools/all-errors.sh PATH...    the included set plus these paths (below src/main/java)
# Output: target/all-errors.txt (one error a line, "file:line:col: message") and
# target/all-errors-by-package.txt (errors per package folder, most first).
set -uo pipefail
cd "$(dirname "$0")/.."
M2=${M2_REPO:-$HOME/.m2/repository}
KV=1.7.22
if [ $# -eq 0 ]; then mode=all; else mode=included; fi
mvn -B -q -o -P"$([ $mode = all ] && echo all || echo '!all')" generate-sources >/dev/null 2>target/all-errors.mvn.log \
  || mvn -B -q generate-sources -P"$([ $mode = all ] && echo all || echo '!all')" >/dev/null || { cat target/all-errors.mvn.log; exit 1; }
if [ $mode = included ]; then bash tools/link-sources.sh included "$@" && python3 tools/gen-bindings.py; fi

cp="target/classes:$(cat target/android/classpath.txt)"
kc="$M2/org/jetbrains/kotlin/kotlin-compiler/$KV/kotlin-compiler-$KV.jar:$M2/org/jetbrains/kotlin/kotlin-stdlib/$KV/kotlin-stdlib-$KV.jar:$M2/org/jetbrains/kotlin/kotlin-script-runtime/$KV/kotlin-script-runtime-$KV.jar:$M2/org/jetbrains/kotlin/kotlin-reflect/$KV/kotlin-reflect-$KV.jar:$M2/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M2/org/jetbrains/annotations/13.0/annotations-13.0.jar"
rm -rf target/all-kotlin-classes target/all-java-classes
mkdir -p target/all-kotlin-classes target/all-java-classes
echo "kotlinc..." >&2
java -Xmx${KOTLINC_HEAP:-3g} -Xss8m -cp "$kc" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -jvm-target 17 -Xskip-metadata-version-check \
  -Xnullability-annotations=@android.annotation:warn \
  -Xplugin=target/android/kotlin-android-extensions.jar \
  -P plugin:org.jetbrains.kotlin.android:package=com.edmodo.androidlibrary \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
  -P plugin:org.jetbrains.kotlin.android:experimental=true \
  -nowarn -cp "$cp" -d target/all-kotlin-classes \
  target/sources target/generated-sources/bindings > target/all-errors.kotlin.log 2>&1
echo "javac..." >&2
find target/sources/ target/generated-sources/bindings -name '*.java' > target/all-java-sources.txt
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d target/all-java-classes \
  -cp "target/all-kotlin-classes:$cp" @target/all-java-sources.txt > target/all-errors.java.log 2>&1
python3 - <<'PY'
import re, collections
src = 'src/main/java/'
out, seen = [], set()
for line in open('target/all-errors.kotlin.log', errors='replace'):
    m = re.match(r'(\S+?):(\d+):(\d+): error: (.*)', line.rstrip())
    if m:
        out.append('%s:%s:%s: %s' % m.groups())
    elif line.startswith(('error: ', 'exception: ')):
        out.append('(no file): ' + line.rstrip())
for line in open('target/all-errors.java.log', errors='replace'):
    m = re.match(r'(\S+\.java):(\d+): error: (.*)', line.rstrip())
    if m:
        out.append('%s:%s:0: %s' % m.groups())
res = []
for l in out:
    l = re.sub(r'^\S*?target/sources/', src, l)
    l = re.sub(r'^\S*?/work/[^/]+/', '', l) if not l.startswith(src) else l
    if l not in seen:
        seen.add(l); res.append(l)
open('target/all-errors.txt', 'w').write('\n'.join(res) + ('\n' if res else ''))
per = collections.Counter()
for l in res:
    f = l.split(':', 1)[0]
    per[f.rsplit('/', 1)[0] if '/' in f else '(no file)'] += 1
with open('target/all-errors-by-package.txt', 'w') as f:
    for k, v in per.most_common():
        f.write('%7d %s\n' % (v, k))
import os
n = sum(len(fs) for _, _, fs in os.walk('target/sources'))
print('%d errors in %d source files: target/all-errors.txt, target/all-errors-by-package.txt' % (len(res), n))
PY
