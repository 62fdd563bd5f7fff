
#!/usr/bin/env python3
"""stdin: `mvn dependency:tree -Dverbose`; prints dependencyManagement pins where Maven's choice < highest asked-for."""
import re, sys, functools
from itertools import zip_longest
def key(v): return [(0,int(p),'') if p.isdigit() else (1,0,p) for p in re.split(r'[.\-]', v)]
def vcmp(a,b):
    for x,y in zip_longest(key(a),key(b),fillvalue=(0,0,'')):
        if x!=y: return -1 if x<y else 1
    return 0
chosen={}; seen={}; types={}; path_types={}
for line in sys.stdin:
    m=re.search(r'[+\\]- \(?([\w.\-]+):([\w.\-]+):(\w+):(?:[\w.\-]+:)?([\w.\-]+):(\w+)( - .*)?', line)
    if not m: continue
    g,a,t,v,s,rest=m.groups(); ga=g+':'+a; types.setdefault(ga,set()).add(t)
    if not re.search(r'[+\\]- \(', line): path_types.setdefault(ga,set()).add(t); chosen[ga]=v
    if rest and 'version managed from' in rest:
        seen.setdefault(ga,set()).add(re.search(r'version managed from ([\w.\-]+)',rest).group(1))
    seen.setdefault(ga,set()).add(v)
for ga,vs in sorted(seen.items()):
    hi=max(vs,key=functools.cmp_to_key(vcmp)); c=chosen.get(ga)
    if c and vcmp(hi,c)>0:
        g,a=ga.split(':'); tt='<type>aar</type>' if 'aar' in types[ga] else ''
        print(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{hi}</version>{tt}</dependency> <!-- maven chose {c} -->')
for ga,ts in sorted(path_types.items()):
    if len(ts)>1: print(f'<!-- TYPE CONFLICT: {ga} resolved as {sorted(ts)}: a pom without <type>aar</type>; exclude it there -->')

