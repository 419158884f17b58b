#!/bin/sh
# Derive aapt2 --stable-ids lines from a hand-written library R.java, so that aapt2 assigns
# exactly the ids that R class holds.
# usage: tools/gen-stable-ids.sh APP_PACKAGE path/to/R.java >> src/main/aapt/stable-ids.txt
#   e.g. tools/gen-stable-ids.sh chat.meet.date.me src/main/java/androidx/cardview/R.java
# Every "static final int NAME = VALUE;" in a nested class other than styleable becomes
# "APP_PACKAGE:TYPE/NAME = 0xVALUE" (all resources live in the app's package once linked).
# Java field names have '.' turned into '_': for type style the '_' are turned back into '.'
# (check against the library's res/values/values.xml if a style name has a real '_').
pkg="$1"; src="$2"
awk -v pkg="$pkg" '
  /static final class [a-z]+/ { for (i = 1; i <= NF; i++) if ($i == "class") { t = $(i + 1); sub(/\{.*/, "", t) } }
  t != "" && t != "styleable" && /static final int [A-Za-z0-9_]+ *=/ {
    line = $0; sub(/.*static final int /, "", line); split(line, kv, /[ =;]+/)
    name = kv[1]; val = kv[2]
    if (val !~ /^0x/) val = sprintf("0x%08x", val + 0)
    if (t == "style") gsub(/_/, ".", name)
    printf "%s:%s/%s = %s\n", pkg, t, name, tolower(val)
  }
' "$src"
