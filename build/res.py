#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt into the resource apk that Robolectric reads.

Usage: res.py <target dir>. The AARs' res/ folders (unpacked by deps.py into ~/.m2) go in as overlays so that
each library's own R class exists with the ids the apk holds. Writes:
  <target>/resources.ap_                         the apk (binary manifest + resources)
  <target>/generated-sources/r/                  the libraries' R.java (the app's R.java is committed)
  <target>/test-config/com/android/tools/test_config.properties   what Robolectric reads
"""
import glob
import os
import re
import shutil
import subprocess
import sys

from deps import RES_DIR

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def clean_library_res(src, dest):
    """aapt1 can't read some newer forms in AAR values, and framework-res is API 29."""
    for f in glob.glob(os.path.join(src, "**", "*"), recursive=True):
        if os.path.isdir(f):
            continue
        rel = os.path.relpath(f, src)
        qualifiers = os.path.basename(os.path.dirname(rel)).split("-")[1:]
        if any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) > 29 for q in qualifiers):
            continue
        out = os.path.join(dest, rel)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if not f.endswith(".xml"):
            shutil.copy(f, out)
            continue
        text = open(f, encoding="utf-8").read()
        text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
        text = re.sub(r"<macro\b.*?</macro>", "", text, flags=re.S)
        text = re.sub(r"\s+android:lStar=\"[^\"]*\"|<attr name=\"android:lStar\"\s*/>", "", text)
        open(out, "w", encoding="utf-8").write(text)


def main():
    target = sys.argv[1]
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    manifest = open(os.path.join(root, "src/main/AndroidManifest.xml"), encoding="utf-8").read()
    # What the manifest merger would do: drop the elements marked tools:node="remove".
    manifest = re.sub(r"\s*<[\w-]+(?:\s+[\w:]+=\"[^\"]*\")*\s+tools:node=\"remove\"\s*/>", "", manifest)
    manifest_out = os.path.join(target, "AndroidManifest.xml")
    open(manifest_out, "w", encoding="utf-8").write(manifest)

    lib_dirs, packages = [], []
    clean_root = os.path.join(target, "aar-res-clean")
    shutil.rmtree(clean_root, ignore_errors=True)
    for pkg_dir in sorted(glob.glob(os.path.join(RES_DIR, "*"))):
        pkg = os.path.basename(pkg_dir)
        dest = os.path.join(clean_root, pkg)
        clean_library_res(os.path.join(pkg_dir, "res"), dest)
        if os.path.isdir(dest):
            lib_dirs += ["-S", dest]
            packages.append(pkg)

    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(target, "resources.ap_")
    subprocess.run(["aapt", "package", "-f", "-m", "-M", manifest_out, "-S", os.path.join(root, "src/main/res"),
                    *lib_dirs, "--auto-add-overlay", "-A", os.path.join(root, "src/main/assets"), "--extra-packages", ":".join(packages),
                    "-I", FRAMEWORK, "-F", apk, "-J", r_dir], check=True)
    os.remove(os.path.join(r_dir, "com", "bravitec", "app", "R.java"))

    config = os.path.join(target, "test-config", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"android_resource_apk={os.path.abspath(apk)}\n"
                f"android_merged_manifest={os.path.abspath(manifest_out)}\n"
                "android_custom_package=com.bravitec.app\n")


if __name__ == "__main__":
    main()
