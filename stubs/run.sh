#!/usr/bin/env bash
# Starts the LLM stand-in (127.0.0.1:11434) and PGlite (127.0.0.1:5433), runs the command given, then stops them.
stubs=$(dirname "$0")
[ -d $stubs/node_modules ] || npm ci --prefix $stubs --silent || exit 1
node $stubs/llm.js > $stubs/llm.log 2>&1 &
llm=$!
$stubs/node_modules/.bin/pglite-server -p 5433 -m 32 -e @electric-sql/pglite-pgvector:vector > $stubs/pgvector.log 2>&1 &
trap "kill $llm $!" EXIT
for port in 11434 5433; do
    until (: < /dev/tcp/127.0.0.1/$port) 2> /dev/null; do sleep 1; done
done
"$@"
