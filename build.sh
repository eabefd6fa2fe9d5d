#!/usr/bin/env bash
# Installs what a clean machine lacks (Debian's aapt and framework-res.apk), then runs Maven:
#   ./build.sh test   builds and runs all tests
#   ./build.sh start  starts the app under Robolectric and prints each screen it reaches; further
#                     arguments go to Maven (-Dremoteconfig.published=FILE: see README)
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
case "${1:-test}" in
  test) mvn -B -ntp test ;;
  start) shift; mvn -B -q test -Dtest=StartHarness -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@" ;;
  *) echo "usage: $0 [test|start]"; exit 2 ;;
esac
