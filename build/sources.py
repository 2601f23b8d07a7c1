#!/usr/bin/env python3
"""Prepares the source trees for kapt and for the compilers, and prunes kapt's twins.

  sources.py copy <target>   src/main/java to <target>/src-build (compiled) and, less the
                             committed generated files that kapt writes again, to <target>/src-kapt
                             (what kapt reads); src/test/java and stubs/*.kt to <target>/test-build
  sources.py prune <target>  deletes each kapt output that has a committed twin, so that the
                             committed copy is the one compiled
"""
import fnmatch
import os
import shutil
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, "src", "main", "java")
# Committed generated files that Dagger or Room would generate again.
KAPT_TWINS = ("*_AssistedFactory_Impl.java", "*_KeyModule_ProvideFactory.java", "*Dao_Impl.java")


def copy(target):
    for name in ("src-build", "src-kapt", "test-build"):
        shutil.rmtree(os.path.join(target, name), ignore_errors=True)
    for base, main in ((JAVA, True), (os.path.join(ROOT, "src", "test", "java"), False),
                       (os.path.join(ROOT, "stubs"), False)):
        for d, _, files in os.walk(base):
            for f in files:
                rel = os.path.relpath(os.path.join(d, f), base)
                if base.endswith("stubs") and not f.endswith(".kt"):
                    continue
                if not main:
                    outs = ["test-build"]
                elif any(fnmatch.fnmatch(f, t) for t in KAPT_TWINS):
                    outs = ["src-build"]
                else:
                    outs = ["src-build", "src-kapt"]
                for out in outs:
                    dest = os.path.join(target, out, rel)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    shutil.copy2(os.path.join(d, f), dest)


def prune(target):
    build = os.path.join(target, "src-build")
    gen = os.path.join(target, "generated-sources", "kapt", "compile")
    for d, _, files in os.walk(gen):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), gen)
            if os.path.exists(os.path.join(build, rel)):
                os.remove(os.path.join(d, f))


if __name__ == "__main__":
    {"copy": copy, "prune": prune}[sys.argv[1]](sys.argv[2])
