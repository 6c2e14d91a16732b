#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and values/ids.xml) from the R.java files in src/main/java,
so that aapt gives every resource the number that the code's R classes name.

Every id of R.id is declared and pinned; any other resource is pinned once src/main/res defines it
(a resource that is not defined yet may not be pinned)."""
import os, re, sys

root = sys.argv[1]
res = os.path.join(root, "src/main/res")
ids = {}  # (type, name) -> id
for dirpath, _, files in os.walk(os.path.join(root, "src/main/java")):
    for f in files:
        if f != "R.java":
            continue
        text = open(os.path.join(dirpath, f), encoding="utf-8").read()
        for m in re.finditer(r"static final class (\w+) \{(.*?)\n\s*\}", text, re.S):
            rtype = m.group(1)
            if rtype == "styleable":
                continue
            for name, value in re.findall(r"int (\w+) = (\d+);", m.group(2)):
                ids[(rtype, name)] = int(value)

defined = set()
for d in os.listdir(res):
    path = os.path.join(res, d)
    base = d.split("-")[0]
    for f in os.listdir(path):
        if base != "values":
            defined.add((base, f.split(".")[0]))
            if f.endswith(".xml"):
                for name in re.findall(r'@\+id/(\w+)', open(os.path.join(path, f), encoding="utf-8").read()):
                    defined.add(("id", name))
            continue
        if f in ("public.xml", "ids.xml"):
            continue
        text = open(os.path.join(path, f), encoding="utf-8").read()
        for tag, name in re.findall(r'<(string|color|dimen|style|attr|integer|bool|array|string-array|integer-array|plurals|drawable)\s[^>]*?name="([\w.]+)"', text):
            tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
            defined.add((tag, name))
        for rtype, name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
            defined.add((rtype, name))

def canon(t):
    return "id" if t == "id" else t

lines = []
for (rtype, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
    if rtype == "id" or (rtype, name.replace("_", ".")) in defined or (rtype, name) in defined:
        real = name
        if rtype == "style" and (rtype, name) not in defined:
            real = name.replace("_", ".")
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (rtype, real, value))

header = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by app/public_xml.py from the R.java files: do not edit. -->\n<resources>\n'
open(os.path.join(res, "values/public.xml"), "w").write(header + "\n".join(lines) + "\n</resources>\n")
id_lines = ['    <item type="id" name="%s" />' % n for (t, n), _ in sorted(ids.items(), key=lambda kv: kv[1]) if t == "id"]
open(os.path.join(res, "values/ids.xml"), "w").write(header + "\n".join(id_lines) + "\n</resources>\n")
