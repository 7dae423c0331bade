#!/usr/bin/env bash
# Starts the backend replacement (stubs/server) stand-alone: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80
# (root needed for those ports). Builds only stubs/server (javac with Gson from Maven) and makes the self-signed key
# once, both under target/ (or $BUILD_DIR); clients trust <that dir>/server/trust.p12 and map the hosts with stubs/server/hosts.
set -e
cd "$(dirname "$0")/../.."
out=${BUILD_DIR:-target}
mkdir -p "$out/backend"
mvn -B -q dependency:build-classpath -Dmdep.includeArtifactIds=gson -Dmdep.outputFile="$out/backend/classpath"
cp=$(cat "$out/backend/classpath")
javac --release 8 -encoding UTF-8 -nowarn -cp "$cp" -d "$out/backend" stubs/server/*.java
bash stubs/server/makekey.sh "$out/server" cardtoon
exec java -Dserver.dir="$out/server" -Dserver.storepass=cardtoon -cp "$out/backend:$cp" server.BackendServer
