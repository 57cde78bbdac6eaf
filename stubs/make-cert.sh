#!/bin/bash
# Throw-away certificate for the replacement server (stubs/server): one key for every host name in
# stubs/hosts, and a trust store holding it, for -Djavax.net.ssl.trustStore. Run by the build.
set -e
cd "$(dirname "$0")/.."
OUT=${1:-target}
KS=$OUT/stub-keystore.jks; TS=$OUT/stub-truststore.jks
[ -f "$KS" ] && [ -f "$TS" ] && exit 0
mkdir -p "$OUT"; rm -f "$KS" "$TS" "$OUT/stub.crt"
SAN=$(grep -v '^#' stubs/hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sort -u | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -keystore "$KS" -storepass changeit -keypass changeit -alias stub -keyalg RSA -keysize 2048 \
  -validity 3650 -dname "CN=shop.example" -ext "SAN=$SAN,ip:127.0.0.1" > /dev/null 2>&1
keytool -exportcert -keystore "$KS" -storepass changeit -alias stub -file "$OUT/stub.crt" > /dev/null 2>&1
keytool -importcert -noprompt -keystore "$TS" -storepass changeit -alias stub -file "$OUT/stub.crt" > /dev/null 2>&1
