#!/usr/bin/env python3
"""Resolves the AndroidX/Compose AAR closure the way Gradle does and installs it as two plain jars.

Maven can't put an AAR on a class path, and its own resolution of this closure fails (exact
version ranges, AAR dependencies declared without a type, multiplatform root modules). This walks
the POMs (highest version wins; a POM's dependencyManagement only pins artifacts already in the
graph), downloads the closure with Maven, takes classes.jar and libs/*.jar from each AAR, merges
everything into com.bravitec.deps:android-deps (main) and android-test-deps (test only), and
unpacks each AAR's res/ beside them, under aar-res-<version>/<package>, for aapt (build/res.py). Kotlin and kotlinx come from the
pom itself and are left out.
"""
import os
import re
import shutil
import subprocess
import sys
import tempfile
import xml.etree.ElementTree as ET
import zipfile

M2 = os.path.expanduser("~/.m2/repository")
VERSION = "2"
RES_DIR = os.path.join(M2, "com", "bravitec", "deps", f"aar-res-{VERSION}")
MAIN_ROOTS = """
androidx.compose.runtime:runtime:1.7.5
androidx.compose.ui:ui:1.7.5
androidx.compose.foundation:foundation:1.7.5
androidx.compose.animation:animation:1.7.5
androidx.compose.material3:material3-android:1.3.1
androidx.activity:activity-compose:1.9.3
androidx.lifecycle:lifecycle-viewmodel-ktx:2.8.7
androidx.lifecycle:lifecycle-runtime-compose:2.8.7
androidx.lifecycle:lifecycle-viewmodel-compose:2.8.7
androidx.navigation:navigation-compose:2.8.5
androidx.hilt:hilt-navigation-compose:1.2.0
androidx.hilt:hilt-work:1.3.0
androidx.work:work-runtime-ktx:2.9.1
androidx.room:room-runtime:2.6.1
androidx.room:room-ktx:2.6.1
androidx.core:core-ktx:1.13.1
androidx.appcompat:appcompat:1.7.0
androidx.fragment:fragment-ktx:1.8.5
androidx.biometric:biometric:1.1.0
androidx.health.connect:connect-client:1.1.0
io.coil-kt:coil-compose:2.7.0
com.google.dagger:hilt-android:2.51.1
""".split()
TEST_ROOTS = """
androidx.test:core:1.6.1
androidx.test.ext:junit:1.2.1
androidx.work:work-testing:2.9.1
androidx.compose.ui:ui-test-junit4:1.7.6
androidx.compose.ui:ui-test-manifest:1.7.6
""".split()
# Versions that win whatever the graph asks for (hilt-work 1.3.0 asks for dagger 2.54).
FORCED = {"com.google.dagger:hilt-android": "2.51.1", "com.google.dagger:hilt-core": "2.51.1",
          "com.google.dagger:dagger": "2.51.1", "com.google.dagger:dagger-lint-aar": "2.51.1"}
# Provided by the pom itself or by Robolectric's android-all.
SKIP = re.compile(r"^(org\.jetbrains\.kotlin|org\.jetbrains\.kotlinx|org\.jetbrains:annotations|"
                  r"junit:|org\.hamcrest|com\.google\.dagger:dagger-lint-aar|org\.robolectric)")


def mvn(pom_xml):
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(pom_xml)
        r = subprocess.run(["mvn", "-ntp", "-q", "-B", "-f", os.path.join(d, "pom.xml"),
                            "dependency:copy"], capture_output=True, text=True)
        return r.returncode == 0


def fetch(items):
    """Downloads (g, a, v, type) items into ~/.m2, one Maven run for the lot."""
    missing = [i for i in items if not os.path.exists(path(*i))]
    if not missing:
        return
    arts = "".join(f"<artifactItem><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>{t}</type></artifactItem>" for g, a, v, t in missing)
    if mvn(f"""<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId><artifactId>t</artifactId>
<version>1</version><packaging>pom</packaging><build><plugins><plugin>
<groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><outputDirectory>${{project.build.directory}}/x</outputDirectory><artifactItems>{arts}</artifactItems>
</configuration></plugin></plugins></build></project>""") or len(missing) == 1:
        return
    for i in missing:  # one missing artifact fails the whole run: fetch the others one by one
        fetch([i])


def path(g, a, v, t):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.{t}")


def vkey(v):
    return [(0, int(p), "") if p.isdigit() else (-1, 0, p) for p in re.split(r"[.\-]", v)]


pom_cache = {}


def pom(g, a, v):
    """Returns (packaging, properties, managed {ga: v}, deps [(g, a, v)]) with the parent chain applied."""
    key = (g, a, v)
    if key in pom_cache:
        return pom_cache[key]
    fetch([(g, a, v, "pom")])
    root = ET.parse(path(g, a, v, "pom")).getroot()
    for el in root.iter():
        el.tag = el.tag.split("}")[-1]
    props, managed = {}, {}
    parent = root.find("parent")
    if parent is not None:
        _, pprops, pmanaged, _ = pom(parent.findtext("groupId"), parent.findtext("artifactId"),
                                     parent.findtext("version"))
        props.update(pprops)
        managed.update(pmanaged)
    props.update({"project.version": v, "project.groupId": g, "pom.version": v, "version": v})
    for p in root.findall("properties/*"):
        props[p.tag] = p.text or ""

    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s or "")
        return s.strip()

    for d in root.findall("dependencyManagement/dependencies/dependency"):
        dg, da, dv = sub(d.findtext("groupId")), sub(d.findtext("artifactId")), sub(d.findtext("version"))
        if d.findtext("scope") == "import":
            managed.update(pom(dg, da, dv)[2])
        else:
            managed[f"{dg}:{da}"] = dv
    deps = []
    for d in root.findall("dependencies/dependency"):
        if d.findtext("scope") in ("test", "provided", "system") or d.findtext("optional") == "true":
            continue
        dg, da = sub(d.findtext("groupId")), sub(d.findtext("artifactId"))
        dv = sub(d.findtext("version")) or managed.get(f"{dg}:{da}", "")
        deps.append((dg, da, dv.strip("[]()").split(",")[0]))
    result = (sub(root.findtext("packaging")) or "jar", props, managed, deps)
    pom_cache[key] = result
    return result


def closure(roots):
    """Walks only the currently chosen version of each artifact, fetching each round's POMs at once."""
    chosen = {}
    for r in roots:
        g, a, v = r.split(":")
        chosen[f"{g}:{a}"] = v
    walked = {}
    while True:
        todo = [(ga, v) for ga, v in chosen.items() if walked.get(ga) != v]
        if not todo:
            return chosen
        fetch([(*ga.split(":"), v, "pom") for ga, v in todo])
        for ga, v in todo:
            walked[ga] = v
            if not os.path.exists(path(*ga.split(":"), v, "pom")):
                sys.stderr.write(f"no pom for {ga}:{v}\n")
                continue
            for dg, da, dv in pom(*ga.split(":"), v)[3]:
                dga = f"{dg}:{da}"
                dv = FORCED.get(dga, dv)
                if dv and not SKIP.match(dga) and (dga not in chosen or vkey(dv) > vkey(chosen[dga])):
                    chosen[dga] = dv


def jar_type(g, a, v):
    if not os.path.exists(path(g, a, v, "pom")):
        return "pom"
    pk = pom(g, a, v)[0]
    return "aar" if pk == "aar" else ("pom" if pk == "pom" else "jar")


def merge(chosen, out_jar, res_dir):
    items = [(*ga.split(":"), v, jar_type(*ga.split(":"), v)) for ga, v in sorted(chosen.items())]
    items = [i for i in items if i[3] != "pom"]
    fetch(items)
    seen = set()
    with zipfile.ZipFile(out_jar, "w", zipfile.ZIP_DEFLATED) as out:
        def add_jar(src):
            with zipfile.ZipFile(src) as z:
                for n in z.namelist():
                    if n.endswith("/") or n.endswith("module-info.class") or re.match(r"META-INF/.*\.(SF|RSA|DSA)$", n):
                        continue
                    name = n
                    if n.endswith(".kotlin_module") and n in seen:
                        name = n[:-len(".kotlin_module")] + f"_{len(seen)}.kotlin_module"
                    if name in seen:
                        continue
                    seen.add(name)
                    out.writestr(name, z.read(n))
        for g, a, v, t in items:
            f = path(g, a, v, t)
            if t == "jar":
                add_jar(f)
                continue
            with zipfile.ZipFile(f) as aar:
                pkg = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
                for n in aar.namelist():
                    if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                        with tempfile.NamedTemporaryFile(suffix=".jar") as tmp:
                            tmp.write(aar.read(n))
                            tmp.flush()
                            add_jar(tmp.name)
                    elif n.startswith("res/") and not n.endswith("/") and res_dir:
                        dest = os.path.join(res_dir, pkg, n)
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        with open(dest, "wb") as w:
                            w.write(aar.read(n))


def install(jar, artifact):
    subprocess.run(["mvn", "-ntp", "-q", "-B", "install:install-file", f"-Dfile={jar}", "-DgroupId=com.bravitec.deps",
                    f"-DartifactId={artifact}", f"-Dversion={VERSION}", "-Dpackaging=jar"], check=True)


def main():
    target = sys.argv[1] if len(sys.argv) > 1 else "target"
    stamp = os.path.join(M2, "com", "bravitec", "deps", "android-test-deps", VERSION,
                         f"android-test-deps-{VERSION}.jar")
    res_dir = RES_DIR
    # The Compose compiler plugin, which the pom passes to kotlinc by its path.
    fetch([("org.jetbrains.kotlin", "kotlin-compose-compiler-plugin", "2.0.21", "jar")])
    if os.path.exists(stamp) and os.path.isdir(res_dir):
        return
    shutil.rmtree(res_dir, ignore_errors=True)
    main_set = closure(MAIN_ROOTS)
    all_set = closure(MAIN_ROOTS + TEST_ROOTS)
    test_set = {ga: v for ga, v in all_set.items() if ga not in main_set}
    os.makedirs(target, exist_ok=True)
    merge(main_set, os.path.join(target, "android-deps.jar"), res_dir)
    merge(test_set, os.path.join(target, "android-test-deps.jar"), None)
    install(os.path.join(target, "android-deps.jar"), "android-deps")
    install(os.path.join(target, "android-test-deps.jar"), "android-test-deps")
    print(f"android-deps: {len(main_set)} main, {len(test_set)} test-only artifacts")


if __name__ == "__main__":
    main()
