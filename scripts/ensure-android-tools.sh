#!/bin/sh
# Installs the Debian packages the Maven build needs (aapt, android-framework-res, unzip)
# when they are missing. Does nothing, quickly, when they are present.
set -eu
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
missing=""
command -v aapt >/dev/null 2>&1 || missing="$missing aapt"
[ -f "$FRAMEWORK_RES" ] || missing="$missing android-framework-res"
command -v unzip >/dev/null 2>&1 || missing="$missing unzip"
[ -z "$missing" ] && exit 0

echo "ensure-android-tools: installing Debian packages:$missing"
SUDO=""
if [ "$(id -u)" -ne 0 ]; then
  if command -v sudo >/dev/null 2>&1; then SUDO="sudo"; else
    echo "ensure-android-tools: not root and no sudo; run: apt-get install$missing" >&2; exit 1
  fi
fi
export DEBIAN_FRONTEND=noninteractive
$SUDO apt-get update -qq
# shellcheck disable=SC2086
$SUDO apt-get install -y -qq --no-install-recommends $missing
