#!/usr/bin/env bash
# Starts the stand-ins on 127.0.0.1 (device panel :8100, IPTV provider :8101 and :8102, TMDB :8103),
# then the app from its launcher, SplashActivity, under Robolectric (src/test/.../AppHost.kt), and
# follows it until stopped (Ctrl-C, or `echo quit >> target/host-commands`).
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
python3 stubs/panel.py > target/panel.log 2>&1 &
python3 stubs/provider.py > target/provider.log 2>&1 &
python3 stubs/tmdb.py > target/tmdb.log 2>&1 &
trap 'kill $(jobs -p) 2>/dev/null || true' EXIT
mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Diptv.api_base=http://127.0.0.1:8100/ -Diptv.tmdb_base=http://127.0.0.1:8103/3 -Diptv.tmdb_img=http://127.0.0.1:8103/img
