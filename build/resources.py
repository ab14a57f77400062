#!/usr/bin/env python3
"""Compiles src/main/res with Debian's aapt into <target>/resources.ap_ and makes R into
<target>/generated-sources/r. The first commit's R.java is the record of the given ids: from it this
writes values/public.xml into a copy of the resources, so that each resource it names keeps its value,
and declares every R.id name. Entries whose resource doesn't exist (or whose type byte disagrees with
their type's) are left to aapt."""
import collections, os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

base, target, framework = sys.argv[1:4]
src_res = os.path.join(base, 'src/main/res')
res = os.path.join(target, 'res')
gen = os.path.join(target, 'generated-sources/r')
shutil.rmtree(res, ignore_errors=True)
shutil.copytree(src_res, res) if os.path.isdir(src_res) else os.makedirs(os.path.join(res, 'values'))
os.makedirs(os.path.join(res, 'values'), exist_ok=True)

# the given ids
given = collections.OrderedDict()
cls = None
for line in open(os.path.join(base, 'src/main/java/com/evleria/R.java'), encoding='utf-8'):
    m = re.search(r'static (?:final )?class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]{8})\s*;', line)
    if m and cls != 'styleable':
        given.setdefault(cls, []).append((m.group(1), int(m.group(2), 16)))

# what the resources hold
have = collections.defaultdict(set)
styles = {}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'bool': 'bool',
              'integer': 'integer', 'drawable': 'drawable', 'plurals': 'plurals', 'fraction': 'fraction'}
for d in sorted(os.listdir(res)):
    rtype = d.split('-')[0]
    path = os.path.join(res, d)
    if rtype != 'values':
        for f in os.listdir(path):
            have[rtype].add(f.split('.')[0])
        continue
    for f in os.listdir(path):
        for el in ET.parse(os.path.join(path, f)).getroot().iter():
            name = el.get('name')
            if not name:
                continue
            t = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(el.tag)
            if t == 'style':
                styles[name.replace('.', '_')] = name
            if t:
                have[t].add(name.replace('.', '_') if t == 'style' else name)
declared_ids = set(have['id'])
have['id'].update(n for n, _ in given.get('id', []))

with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n, _ in given.get('id', []):
        if n not in declared_ids:
            out.write('  <item type="id" name="%s"/>\n' % n)
    for t, entries in given.items():
        byte = collections.Counter(v >> 16 for _, v in entries).most_common(1)[0][0]
        for n, v in entries:
            if v >> 16 == byte and n in have[t]:
                out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, styles.get(n, n) if t == 'style' else n, v))
    out.write('</resources>\n')

os.makedirs(gen, exist_ok=True)
assets = os.path.join(base, 'src/main/assets')
subprocess.run(['aapt', 'package', '-f', '-m', '--no-crunch', '-J', gen, '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
                '-S', res, *(['-A', assets] if os.path.isdir(assets) else []), '-I', framework,
                '-F', os.path.join(target, 'resources.ap_')], check=True)
