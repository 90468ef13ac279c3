#!/usr/bin/env python3
"""Build step, run by Maven in generate-sources.

1. Copies src/main/java to target/src, less the files that build/excluded.txt names (the one list
   of files that do not compile yet), with the stand-ins of stubs/java, so that Kotlin and javac
   compile the same set.
2. Unpacks each AAR that Maven copied to target/aars: the classes of its classes.jar into target/classes,
   which both compilers and the tests have on their class path, its res folder and manifest to
   target/aar/NAME (those of target/test-aars into target/test-classes); then copies each res folder to target/aar-res, in the syntax that Debian's aapt 10 reads.
3. Packages src/main/res with those folders into target/resources.ap_ and writes R.java for the app and
   for each library package that has resources, then the test_config.properties that Robolectric reads.
"""
import fnmatch
import os
import re
import shutil
import subprocess
import sys
import zipfile

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(TOP, "target")
JAVA = os.path.join(TOP, "src", "main", "java")
STUBS = os.path.join(TOP, "stubs", "java")
SRC = os.path.join(TARGET, "src")
AARS = os.path.join(TARGET, "aars")
AAR = os.path.join(TARGET, "aar")
AAR_RES = os.path.join(TARGET, "aar-res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.mellelor.pos"
# Packages whose R the project's own code imports besides the manifest's.
OWN_R_PACKAGES = ["com.mellelor.pos.lib"]


def excluded_patterns():
    with open(os.path.join(TOP, "build", "excluded.txt"), encoding="utf-8") as f:
        return [l.strip() for l in f if l.strip() and not l.startswith("#")]


def copy_sources():
    patterns = excluded_patterns()
    shutil.rmtree(SRC, ignore_errors=True)
    if os.path.isdir(STUBS):
        shutil.copytree(STUBS, SRC)
    for root, _, names in os.walk(JAVA):
        for name in names:
            path = os.path.join(root, name)
            rel = os.path.relpath(path, JAVA).replace(os.sep, "/")
            if not rel.endswith((".java", ".kt")) or any(fnmatch.fnmatch(rel, p) for p in patterns):
                continue
            os.makedirs(os.path.dirname(os.path.join(SRC, rel)), exist_ok=True)
            shutil.copyfile(path, os.path.join(SRC, rel))


def unpack_aars(folder, classes):
    for name in sorted(os.listdir(folder)):
        out = os.path.join(AAR, re.sub(r"-[0-9][^-]*\.aar$", "", name))
        marker = os.path.join(classes, "META-INF", "aar", name)
        if os.path.isfile(marker) and os.path.getsize(marker):
            continue
        with zipfile.ZipFile(os.path.join(folder, name)) as aar:
            for entry in aar.namelist():
                if entry == "AndroidManifest.xml" or entry.startswith("res/"):
                    aar.extract(entry, out)
            with zipfile.ZipFile(aar.open("classes.jar")) as jar:
                entries = [e for e in jar.namelist() if e != "META-INF/MANIFEST.MF"]
                jar.extractall(classes, entries)
        os.makedirs(os.path.dirname(marker), exist_ok=True)
        with open(marker, "w", encoding="utf-8") as f:
            f.write("\n".join(entries))


def remove_stale_classes(classes):
    """Deletes every file in the classes folder that no AAR put there, so that classes of files
    which left the build cannot stand in for them."""
    markers = os.path.join(classes, "META-INF", "aar")
    keep = set()
    for name in os.listdir(markers) if os.path.isdir(markers) else []:
        keep.add("META-INF/aar/" + name)
        with open(os.path.join(markers, name), encoding="utf-8") as f:
            keep.update(f.read().split("\n"))
    for root, _, names in os.walk(classes):
        for name in names:
            path = os.path.join(root, name)
            if os.path.relpath(path, classes).replace(os.sep, "/") not in keep:
                os.remove(path)


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def read_macros(libs):
    macros = {}
    for lib in libs:
        values = os.path.join(AAR, lib, "res", "values")
        for name in os.listdir(values) if os.path.isdir(values) else []:
            with open(os.path.join(values, name), encoding="utf-8") as f:
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                    macros[m.group(1)] = m.group(2).strip()
    return macros


def fix_styleable(m):
    body = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', m.group(0))
    body = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', body)
    return body


def convert(text, folder, macros):
    """Rewrites one AAR resource file in the syntax that aapt 10 reads."""
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", fix_styleable, text, flags=re.S)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # android:lStar is API 31, past the framework aapt reads: a local attr keeps the R field
    # ColorStateListItem_android_lStar that the library code reads.
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    text = text.replace('android:lStar=', 'app:android_lStar=')
    if folder.startswith("layout"):
        text = text.replace('"@id/', '"@+id/')
    return text


def library_res():
    libs = sorted(os.listdir(AAR))
    macros = read_macros(libs)
    shutil.rmtree(AAR_RES, ignore_errors=True)
    dirs, packages = [], []
    for lib in libs:
        res = os.path.join(AAR, lib, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        with open(os.path.join(AAR, lib, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        out = os.path.join(AAR_RES, lib)
        for folder in os.listdir(res):
            if api_level(folder) > 29:
                continue
            os.makedirs(os.path.join(out, folder))
            for name in os.listdir(os.path.join(res, folder)):
                src, dst = os.path.join(res, folder, name), os.path.join(out, folder, name)
                if not name.endswith(".xml"):
                    shutil.copyfile(src, dst)
                    continue
                with open(src, encoding="utf-8") as f:
                    text = convert(f.read(), folder, macros)
                if "app:android_lStar" in text and "xmlns:app=" not in text:
                    text = re.sub(r"(<\w+)", r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"', text, 1)
                with open(dst, "w", encoding="utf-8") as f:
                    f.write(text)
        dirs.append(out)
    return dirs, packages


def package_resources(lib_dirs, lib_packages):
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(TOP, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(TOP, "src", "main", "res"), "-A", os.path.join(TOP, "src", "main", "assets")]
    for d in lib_dirs:
        cmd += ["-S", d]
    extra = [p for p in OWN_R_PACKAGES + lib_packages if p != PACKAGE]
    cmd += ["-I", FRAMEWORK, "-J", SRC, "--extra-packages", ":".join(extra),
            "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(cmd, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(TOP, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_merged_assets=%s\n" % os.path.join(TOP, "src", "main", "assets"))
        f.write("android_custom_package=%s\n" % PACKAGE)


def main():
    copy_sources()
    for folder, classes in ((AARS, "classes"), (os.path.join(TARGET, "test-aars"), "test-classes")):
        unpack_aars(folder, os.path.join(TARGET, classes))
        remove_stale_classes(os.path.join(TARGET, classes))
    dirs, packages = library_res()
    package_resources(dirs, packages)


if __name__ == "__main__":
    sys.exit(main())
