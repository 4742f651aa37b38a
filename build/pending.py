#!/usr/bin/env python3
"""Writes build/pending.txt: the files that stay out of the default build, from compiler logs.

  mvn -B -Pall compile > all.log 2>&1; python3 build/pending.py all.log [more.log ...]

A file is pending when a log names an error in it, or when it refers (by a name in its code,
imported, in its package or written out in full) to a pending file, so that the files left in
form a set closed under what they reference. Over-counting a reference only keeps a file out
longer; the default build (mvn -B test) then checks the set: add its log if it still fails.
Bare names of one or two letters (the obfuscated classes, x, db ...) are mostly variables: they
count only when imported or written out, and a reference they hide shows in that log.
"""
import collections
import os
import re
import subprocess
import sys

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
PARTS = ["001_com", "002_y", "003_yfiles", "004_yfiles", "005_yfiles", "006_folding",
         "stubs/src/main/java/complete", "stubs/src/main/java/uo"]  # as build/compile.sh
ERR = re.compile(r"^(?:\[ERROR\] )?(/?[^\s:\[]+\.java):(?:\[\d+,\d+\]|\d+: error:)")
STRIP = re.compile(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])*\'', re.S)
WORD = re.compile(r"[^\W\d]\w*")
CHAIN = re.compile(r"[^\W\d]\w*(?:\s*\.\s*[^\W\d]\w*)+")
TOP_DECL = re.compile(r"^(?:[a-z]+\s+)*(?:class|interface|enum|record)\s+([^\W\d]\w*)", re.M)


def listed(name):
    with open(os.path.join(TOP, "build", name), encoding="utf-8") as f:
        return {l.strip() for l in f if l.strip() and not l.startswith("#")}


def sources():
    out = subprocess.run(["find", *PARTS, "-path", "*/src/main/java/*", "-name", "*.java"],
                         cwd=TOP, capture_output=True, text=True, check=True).stdout.split()
    skip = listed("left-out.txt")
    return sorted(p for p in out if p not in skip)


def main():
    files = sources()
    bad = set()
    for log in sys.argv[1:]:
        with open(log, encoding="utf-8", errors="replace") as f:
            for line in f:
                m = ERR.match(line)
                if m:
                    rel = re.search(r"(?:^|/)((?:\d{3}_\w+|stubs)/src/.*\.java)$", m.group(1))
                    bad.add(rel.group(1) if rel else os.path.relpath(os.path.join(TOP, m.group(1)), TOP))
    info, by_pkg, by_fq = {}, collections.defaultdict(dict), {}
    for p in files:
        with open(os.path.join(TOP, p), encoding="utf-8", errors="replace") as f:
            code = STRIP.sub(" ", f.read())
        pkg = re.search(r"^\s*package\s+([\w.]+)\s*;", code, re.M)
        pkg = pkg.group(1) if pkg else ""
        imports = re.findall(r"^\s*import\s+(static\s+)?([\w.]+(?:\.\*)?)\s*;", code, re.M)
        body = re.sub(r"^\s*(?:import|package)\s[^;]*;", " ", code, flags=re.M)
        # one-letter and lower-case two-letter words are mostly variables; other two-letter words
        # (obfuscated class names such as oA) count
        words = {w for w in WORD.findall(body) if len(w) > 2 or (len(w) == 2 and not w.islower())}
        # top-level types: the file's own and those declared at the start of a line
        names = set(TOP_DECL.findall(code)) | {os.path.basename(p)[:-5]}
        info[p] = (pkg, imports, words, {re.sub(r"\s", "", c) for c in CHAIN.findall(body)})
        for n in names:
            by_pkg[pkg].setdefault(n, set()).add(p)
            by_fq.setdefault(pkg + "." + n if pkg else n, set()).add(p)

    def owner(fq):
        parts = fq.split(".")
        for k in range(len(parts), 1, -1):
            hit = by_fq.get(".".join(parts[:k]))
            if hit:
                return hit
        return set()

    users = collections.defaultdict(set)
    for p, (pkg, imports, words, chains) in info.items():
        deps = set()
        for n in words:
            deps |= by_pkg[pkg].get(n, set())
        for static, imp in imports:
            if imp.endswith(".*"):
                base = imp[:-2]
                deps |= owner(base)
                for n in words:
                    deps |= by_pkg.get(base, {}).get(n, set())
            else:
                deps |= owner(imp)
        for c in chains:
            deps |= owner(c)
        for d in deps - {p}:
            users[d].add(p)

    pending, todo = set(), [b for b in bad if b in info]
    while todo:
        p = todo.pop()
        if p not in pending:
            pending.add(p)
            todo.extend(users[p] - pending)
    with open(os.path.join(TOP, "build", "pending.txt"), "w", encoding="utf-8") as f:
        f.write("# Files not yet in the default build: errors in them or in what they use "
                "(written by build/pending.py).\n")
        f.writelines(p + "\n" for p in sorted(pending))
    print(f"{len(files)} files, {len(bad)} with errors, {len(pending)} pending, {len(files) - len(pending)} in")


if __name__ == "__main__":
    main()
