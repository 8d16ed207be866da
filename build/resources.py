#!/usr/bin/env python3
"""Build step (run by Maven): unpacks the AARs that Maven copied to target/aars, puts their classes
into target/classes, merges the app's res/ with every AAR's res/ into one folder (Debian's aapt1
takes no overlays of libraries), runs aapt to make R for the app and each library package and the
resource apk, and writes the test_config.properties through which Robolectric finds them.
Usage: resources.py <framework-res.apk>"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = sys.argv[1]
TARGET, APP_RES, MANIFEST = os.path.abspath("target"), "src/main/res", os.path.abspath("src/main/AndroidManifest.xml")
MERGED, R_SOURCES, AP = f"{TARGET}/merged-res", f"{TARGET}/generated-sources/r", f"{TARGET}/resources.ap_"
for prefix, uri in (("android", "http://schemas.android.com/apk/res/android"),
                    ("tools", "http://schemas.android.com/tools"),
                    ("xliff", "urn:oasis:names:tc:xliff:document:1.2")):
    ET.register_namespace(prefix, uri)

def too_new(folder):
    """Debian's framework-res is API 29: folders for later versions are left out."""
    version = re.search(r"-v(\d+)", folder)
    return version is not None and int(version.group(1)) > 29

def unpack(aar):
    folder = f"{TARGET}/aars/unpacked/{os.path.basename(aar)[:-4]}"
    if not os.path.isdir(folder):
        with zipfile.ZipFile(aar) as archive:
            archive.extractall(folder)
    for jar in [f"{folder}/classes.jar"] + glob.glob(f"{folder}/libs/*.jar"):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as archive:
                archive.extractall(f"{TARGET}/classes", [n for n in archive.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
    with open(f"{folder}/AndroidManifest.xml", encoding="utf-8") as manifest:
        package = re.search(r'package="([^"]+)"', manifest.read()).group(1)
    return package, f"{folder}/res"

values = {}      # values folder -> {(type, name): element}
attrs = set()    # attrs defined (with a format or values) anywhere

def define_attr(attr):
    """Keeps an attr's first definition; a later one becomes a plain reference."""
    name = attr.get("name")
    if name in attrs or name.startswith("android:"):
        attr.attrib = {"name": name}
        attr[:] = []
    elif attr.get("format") or len(attr):
        attrs.add(name)

def merge_values(folder, path):
    merged = values.setdefault(folder, {})
    for element in ET.parse(path).getroot():
        if not isinstance(element.tag, str):
            continue
        if element.tag == "id":
            element.tag, element.attrib = "item", {"type": "id", "name": element.get("name")}
        kind = element.get("type") if element.tag == "item" else element.tag
        kind = {"string-array": "array", "integer-array": "array"}.get(kind, kind)
        key = (kind, element.get("name"))
        if element.tag == "attr":
            if element.get("name") in attrs:
                continue
            define_attr(element)
        elif element.tag == "declare-styleable":
            # Styleables of one name are joined, each attr once.
            joined = merged.setdefault(key, ET.Element(element.tag, element.attrib))
            names = {attr.get("name") for attr in joined}
            for attr in element:
                if attr.tag == "attr" and attr.get("name") not in names:
                    names.add(attr.get("name"))
                    define_attr(attr)
                    joined.append(attr)
            continue
        elif key in merged:
            continue
        merged[key] = element

def merge(res):
    for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
        if too_new(folder):
            continue
        for path in sorted(glob.glob(f"{res}/{folder}/*")):
            if folder.startswith("values"):
                merge_values(folder, path)
            else:
                out = f"{MERGED}/{folder}/{os.path.basename(path)}"
                if not os.path.exists(out):
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    shutil.copy(path, out)

shutil.rmtree(MERGED, ignore_errors=True)
shutil.rmtree(R_SOURCES, ignore_errors=True)
libraries = [unpack(aar) for aar in sorted(glob.glob(f"{TARGET}/aars/*.aar"))]
# The app first, the old support library last: the first definition of a resource wins.
libraries.sort(key=lambda library: library[0].startswith("android.support"))
merge(APP_RES)
for _, res in libraries:
    merge(res)
# aapt1 takes no reference to an id before its @+id: every id is declared in values too.
for path in glob.glob(f"{MERGED}/*/*.xml"):
    with open(path, encoding="utf-8") as source:
        for name in re.findall(r"@\+id/(\w+)", source.read()):
            values["values"].setdefault(("id", name), ET.Element("item", type="id", name=name))
for folder, elements in values.items():
    root = ET.Element("resources")
    root.extend(elements.values())
    os.makedirs(f"{MERGED}/{folder}", exist_ok=True)
    ET.ElementTree(root).write(f"{MERGED}/{folder}/values.xml", encoding="utf-8", xml_declaration=True)

os.makedirs(R_SOURCES)
packages = sorted({package for package, _ in libraries})
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", MANIFEST,
                "-I", FRAMEWORK, "-S", MERGED, "-J", R_SOURCES, "--extra-packages", ":".join(packages),
                "-F", AP], check=True)
os.makedirs(f"{TARGET}/test-classes/com/android/tools", exist_ok=True)
with open(f"{TARGET}/test-classes/com/android/tools/test_config.properties", "w") as config:
    config.write(f"android_merged_manifest={MANIFEST}\nandroid_resource_apk={AP}\n"
                 f"android_merged_assets={os.path.abspath('src/main/assets')}\n"
                 "android_custom_package=me.brivolio.toniguy\n")
