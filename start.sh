#!/bin/bash
# The start command: builds, starts the backend stand-in as its own program on 127.0.0.1:8088 (the
# default of ApiClient's setting) and runs the app in Robolectric up to the first screen a new user
# reaches; prints that screen and saves its screenshot under target/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
java -cp "target/classes:$(cat target/classpath.txt)" backend.BackendServer 8088 &
trap 'kill $!' EXIT
sleep 1
mvn -B -q surefire:test -Dtest=StartApp
