#!/usr/bin/env python3
"""Usage: python3 build/trial.py . [FIXED_EXCLUDES_FILE]
Tries to compile every file of REPO_DIR/src/main/java (plus stubs), drops the files with compile
errors, repeats until the build compiles, then rewrites REPO_DIR/build/excluded.txt with the files
left out (folded into dir/* globs) and prints which files came in or went out against the old list.
Uses `mvn -o compile` in REPO_DIR (its own target/). Last Maven log: REPO_DIR/target/trial.log"""
import fnmatch, os, re, subprocess, sys
TOP = os.path.abspath(sys.argv[1]); J = TOP + "/src/main/java"
fixed = [l.strip() for l in open(sys.argv[2]) if l.strip() and not l.startswith("#")] if len(sys.argv) > 2 else []
files = sorted(os.path.relpath(os.path.join(r, n), J) for r, _, ns in os.walk(J) for n in ns if n.endswith((".java", ".kt")))
listfile = TOP + "/build/excluded.txt"
header = "# Files (globs under src/main/java) that do not compile yet; build/prepare.py leaves them out.\n"
old = [l.strip() for l in open(listfile) if l.strip() and not l.startswith("#")]
was_in = {f for f in files if not any(fnmatch.fnmatch(f, p) for p in old)}
excl = {f for f in files if any(fnmatch.fnmatch(f, p) for p in fixed)}
def write(ex):
    with open(listfile, "w") as f:
        f.write(header + "".join(x + "\n" for x in ex))
for it in range(80):
    write(sorted(excl))
    r = subprocess.run(["mvn", "-B", "-o", "compile"], cwd=TOP, capture_output=True, text=True)
    out = r.stdout + r.stderr
    os.makedirs(TOP + "/target", exist_ok=True)
    open(TOP + "/target/trial.log", "w").write(out)
    bad = set(re.findall(r"e: file://%s/target/src/([^:]+?):\d+" % re.escape(TOP), out))
    bad |= set(re.findall(r"\[ERROR\] %s/target/src/([^:]+?):\[" % re.escape(TOP), out))
    bad = {b for b in bad if b in files}
    print("round", it, "rc", r.returncode, "files with errors", len(bad), "excluded", len(excl), flush=True)
    if r.returncode == 0:
        break
    if not bad:
        print(out[-4000:]); sys.exit("build fails outside the project's files (see target/trial.log)")
    excl |= bad
inc = [f for f in files if f not in excl]
out = []
for f in files:
    if f in excl:
        parts = f.split("/"); pat = f
        for i in range(1, len(parts)):
            d = "/".join(parts[:i])
            if all(g not in inc for g in files if g.startswith(d + "/")):
                pat = d + "/*"; break
        if pat not in out: out.append(pat)
write(out)
print("now in the build:", len(inc), "of", len(files))
print("came in:", sorted(set(inc) - was_in))
print("went out:", sorted(was_in - set(inc)))
