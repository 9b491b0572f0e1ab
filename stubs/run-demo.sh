#!/usr/bin/env bash
# Runs a demo (SendMailDemo or ReadMailDemo) in the current folder, with this folder ahead of the
# project's classes so that its com/cyvonia/mail/mail_servers.xml points the demo's servers at the
# local server of start-mail-server.sh.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$here")
mvn -B -q -f "$root/pom.xml" compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
  -Dmdep.outputFile="$root/target/classpath.txt"
exec java -cp "$here:$root/target/classes:$(cat "$root/target/classpath.txt")" "com.cyvonia.message.demo.mail.$1"
