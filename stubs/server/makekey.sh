#!/usr/bin/env bash
# Makes the backend replacement's self-signed key (server.p12) and a trust store holding its
# certificate (trust.p12) in $1 with password $2, once: nothing binary is committed.
set -e
dir=$1; pass=$2
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cardtoon-backend \
  -ext SAN=dns:api.cardservice.example,dns:api.cardapp.example,dns:api.service.example,dns:api.cardshop.example,dns:api.couponhub.example,dns:api.membercard.example,dns:api.wallet-service.example,dns:api.vendor.example,dns:api.sample-host.example,dns:localhost,ip:127.0.0.1 \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
keytool -exportcert -alias server -keystore "$dir/server.p12" -storetype PKCS12 -storepass "$pass" -file "$dir/server.cer"
keytool -importcert -noprompt -alias server -file "$dir/server.cer" -keystore "$dir/trust.p12" -storetype PKCS12 -storepass "$pass"
