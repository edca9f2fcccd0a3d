#!/usr/bin/env bash
# Installs what the build and the tests need and starts, on this machine, the hosts the app talks
# to: a real Parse Server (npm parse-server) over a throw-away PostgreSQL cluster, seeded from
# wallpapers.json, and content-host.js, the stand-in for the content hosts. Hosts already up stay.
set -e
cd "$(dirname "$0")"
run=$PWD/run
pg=/usr/lib/postgresql/15/bin
pgdata=/tmp/etlwallpaper-pg
export APP_ID=etlwallpaper MASTER_KEY=etlwallpaper-master
mkdir -p "$run"

packages=()
command -v aapt >/dev/null || packages+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || packages+=(android-framework-res)
[ -d $pg ] || packages+=(postgresql)
command -v javac >/dev/null || packages+=(openjdk-17-jdk-headless)
command -v mvn >/dev/null || packages+=(maven)
command -v npm >/dev/null || packages+=(nodejs npm)
command -v curl >/dev/null || packages+=(curl)
if [ ${#packages[@]} -gt 0 ]; then
    apt-get update -qq && apt-get install -y -qq "${packages[@]}" >/dev/null
fi
[ -d node_modules ] || npm ci --no-audit --no-fund

# The content hosts' names lead here (JVM hosts file), and the JVM trusts this certificate.
echo "127.0.0.1 localhost content-a.example content-b.example" > "$run/hosts"
if [ ! -f "$run/trust.p12" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=content-a.example \
        -addext subjectAltName=DNS:content-a.example,DNS:content-b.example \
        -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias content -file "$run/cert.pem" \
        -keystore "$run/trust.p12" -storetype PKCS12 -storepass changeit
fi
if ! curl -sf --cacert "$run/cert.pem" --resolve content-a.example:443:127.0.0.1 \
        https://content-a.example/static/app_links.json >/dev/null; then
    nohup node content-host.js > "$run/content-host.log" 2>&1 &
fi

seed=
if ! $pg/pg_isready -q -h 127.0.0.1 -p 5433; then
    rm -rf $pgdata && mkdir -p $pgdata && chown postgres $pgdata
    runuser -u postgres -- $pg/initdb -D $pgdata -U postgres -A trust >/dev/null
    runuser -u postgres -- $pg/pg_ctl -D $pgdata -l $pgdata/log -w \
        -o "-c listen_addresses=127.0.0.1 -p 5433 -k $pgdata" start >/dev/null
    $pg/createdb -h 127.0.0.1 -p 5433 -U postgres parse
    seed=1
fi
if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
    # Started in run/, where it writes its logs.
    (cd "$run" && nohup ../node_modules/.bin/parse-server --appId $APP_ID --masterKey $MASTER_KEY \
        --databaseURI postgres://postgres@127.0.0.1:5433/parse --serverURL http://127.0.0.1:1337/parse \
        --port 1337 --host 127.0.0.1 > parse-server.log 2>&1 &)
    for i in $(seq 60); do curl -sf http://127.0.0.1:1337/parse/health >/dev/null && break; sleep 1; done
fi
[ -z "$seed" ] || node seed.js
