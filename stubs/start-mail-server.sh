#!/usr/bin/env bash
# Stand-in for the demos' mail providers, which this machine cannot reach: starts GreenMail
# (com.icegreen:greenmail-standalone:1.6.15, fetched from Maven Central) in the foreground on
# 127.0.0.1 with SMTP 3025, IMAP 3143 and POP3 3110, and the demos' two users, who log in with
# their address and the password the demos hold. Stop it with Ctrl-C.
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
jar="$root/target/stubs/greenmail-standalone-1.6.15.jar"
if [ ! -f "$jar" ]; then
  mvn -B -q -f "$root/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
    -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory="$root/target/stubs"
fi
exec java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.setup.test.pop3 \
  -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.users.login=email \
  '-Dgreenmail.users=demo-sender:<password>@mail.example,demo-user:<password>@mail.example' \
  -jar "$jar"
