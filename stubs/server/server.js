// Local stand-in for every server the app talks to (its own backend hosts, the media hosts and
// api.parse.com through parse-server), one process for all host names, for tests only.
// HTTPS on 443 (certificate made by ../start.sh), plain HTTP on 80 and 10280; paths do not clash
// between hosts, so routing is by path only.
//
// Every file in routes/ is loaded as require(file)(app, ctx). ctx gives:
//   ctx.requireUser      express middleware: "Authorization: Bearer <token>" -> req.user (the stored
//                        user: {username, email, ...}); 401 when missing, unknown or expired
//   ctx.state(name)      persisted JSON object of a module (stubs/run/<name>.json), made on first use
//   ctx.save(name)       writes ctx.state(name) back to disk
//   ctx.pois()           current POI list (latest version of each online POI, PoiWrapper "pois" shape)
//   ctx.publishPoi(p)    merges a POI (or a list; by id) into the data as a new version, which the
//                        next sync brings; answers that version
//   ctx.users            {get(username), byEmail(email), all()} over the stored users
//   ctx.tokens           {issue(username) -> OAuth2 token answer, refresh(refreshToken) -> answer
//                        (same refresh token) or null, expire(access token or username),
//                        user(access token) -> user or null}
//                        (access tokens live TOKEN_LIFETIME seconds, env, default 600)
//   ctx.parse            parse-server REST with the master key: get(path), post(path, body),
//                        put(path, body), del(path) -> Promise of the JSON answer
//   ctx.lastMail         the last mail parse-server sent: {to, subject, text, link, file}
//   ctx.runDir, ctx.resDir (app's src/main/res), ctx.body (json + form parsers for a route),
//   ctx.PARSE            {appId, clientKey, masterKey, localURL}
// Test-only routes live under /test/ in the module they belong to.
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const express = require('express');

const ROOT = path.resolve(__dirname, '..', '..');
const RUN = process.env.STUB_RUN_DIR || path.join(ROOT, 'stubs', 'run');
const PARSE = {
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'stub-master-key',
  localURL: 'http://127.0.0.1:10280/1',
};
const TOKEN_LIFETIME = parseInt(process.env.TOKEN_LIFETIME || '600', 10); // seconds

fs.mkdirSync(RUN, { recursive: true });

// ---- persisted stores -------------------------------------------------------------------------
const stores = {};
function state(name) {
  if (!stores[name]) {
    const f = path.join(RUN, name + '.json');
    stores[name] = fs.existsSync(f) ? JSON.parse(fs.readFileSync(f, 'utf8')) : {};
  }
  return stores[name];
}
function save(name) {
  const f = path.join(RUN, name + '.json');
  fs.writeFileSync(f + '.tmp', JSON.stringify(stores[name] || {}, null, 1));
  fs.renameSync(f + '.tmp', f);
}

// ---- users and tokens -------------------------------------------------------------------------
const users = {
  get: (u) => (state('users').users || {})[u],
  byEmail: (e) => users.all().find((x) => x.email && e && x.email.toLowerCase() === String(e).toLowerCase()),
  all: () => Object.values(state('users').users || {}),
};
const crypto = require('crypto');
const tokens = {
  issue(username, refresh) {
    const t = state('tokens');
    t.access = t.access || {};
    t.refresh = t.refresh || {};
    const access = crypto.randomUUID();
    refresh = refresh || crypto.randomUUID();
    t.access[access] = { username, expires: Date.now() + TOKEN_LIFETIME * 1000 };
    t.refresh[refresh] = { username };
    save('tokens');
    // the shape model.AccessTokenResponse reads (refresh token as {"value": ...})
    return { access_token: access, token_type: 'bearer', expires_in: TOKEN_LIFETIME, refresh_token: { value: refresh } };
  },
  refresh(rt) {
    const t = state('tokens');
    const r = t.refresh && t.refresh[rt];
    // a refresh token stays valid after use: the answer keeps it and brings a new access token
    return r ? tokens.issue(r.username, rt) : null;
  },
  expire(tokOrUser) {
    const t = state('tokens');
    let n = 0;
    for (const [k, v] of Object.entries(t.access || {})) {
      if (k === tokOrUser || v.username === tokOrUser) { v.expires = 0; n++; }
    }
    save('tokens');
    return n;
  },
  user(access) {
    const a = (state('tokens').access || {})[access];
    return a && a.expires > Date.now() ? users.get(a.username) : null;
  },
};
function requireUser(req, res, next) {
  const m = /^Bearer\s+(\S+)/i.exec(req.get('authorization') || '');
  const u = m && tokens.user(m[1]);
  if (!u) return res.status(401).json({ error: 'invalid_token' });
  req.user = u;
  req.accessToken = m[1];
  next();
}

// ---- POIs -------------------------------------------------------------------------------------
// state('poi') = {version, pois: {id: poi + "_v" (version it changed in)}, regions: {...}};
// seeded by routes/poi.js
function pois() {
  return Object.values(state('poi').pois || {}).filter((p) => p.online !== false).map(stripV);
}
function stripV(p) { const o = Object.assign({}, p); delete o._v; return o; }
function publishPoi(list) {
  const st = state('poi');
  st.pois = st.pois || {};
  st.version = (Number(st.version) || 0) + 1;
  for (const p of [].concat(list)) st.pois[p.id] = Object.assign({}, st.pois[p.id], p, { _v: st.version });
  save('poi');
  return st.version;
}

// ---- parse-server REST with the master key ----------------------------------------------------
function parseCall(method, p, body) {
  return fetch(PARSE.localURL + p, {
    method,
    headers: { 'X-Parse-Application-Id': PARSE.appId, 'X-Parse-Master-Key': PARSE.masterKey, 'Content-Type': 'application/json' },
    body: body === undefined ? undefined : JSON.stringify(body),
  }).then(async (r) => {
    const j = await r.json();
    if (!r.ok) throw Object.assign(new Error(j.error || r.statusText), { status: r.status, body: j });
    return j;
  });
}
const parse = {
  get: (p) => parseCall('GET', p),
  post: (p, b) => parseCall('POST', p, b || {}),
  put: (p, b) => parseCall('PUT', p, b || {}),
  del: (p) => parseCall('DELETE', p),
};

const body = [express.json({ limit: '20mb' }), express.urlencoded({ extended: true, limit: '20mb' })];

const ctx = {
  requireUser, state, save, pois, publishPoi, users, tokens, parse, body, PARSE,
  runDir: RUN, root: ROOT, resDir: path.join(ROOT, 'src', 'main', 'res'),
};

async function main() {
  const app = express();
  app.use((req, res, next) => {
    if (process.env.STUB_LOG) console.log(req.method, req.hostname, req.originalUrl);
    next();
  });

  // Parse first: parse-server parses its own bodies
  const parseApp = await require('./parse')(ctx);
  app.use('/1', parseApp);

  const dir = path.join(__dirname, 'routes');
  for (const f of fs.readdirSync(dir).filter((x) => x.endsWith('.js')).sort()) {
    require(path.join(dir, f))(app, ctx);
  }
  app.get('/health', (req, res) => res.json({ ok: true }));
  // test only: the last mail parse-server sent ({to, subject, text, link, file}); files in run/mail/
  app.get('/test/last-mail', (req, res) => res.json(ctx.lastMail || {}));
  app.use((req, res) => res.status(404).json({ error: 'not found', path: req.originalUrl }));
  app.use((err, req, res, next) => {
    console.error(err);
    res.status(err.status || 500).json({ error: String(err.message || err) });
  });

  const ports = (process.env.HTTP_PORTS || '80,10280').split(',').map(Number);
  for (const p of ports) http.createServer(app).listen(p);
  const key = path.join(RUN, 'tls', 'server.key'), crt = path.join(RUN, 'tls', 'server.crt');
  if (fs.existsSync(key)) {
    https.createServer({ key: fs.readFileSync(key), cert: fs.readFileSync(crt) }, app)
      .listen(parseInt(process.env.HTTPS_PORT || '443', 10));
  }
  fs.writeFileSync(path.join(RUN, 'server.pid'), String(process.pid));
  console.log('stub servers up on', ports.join(','), 'and 443');
}

main().catch((e) => { console.error(e); process.exit(1); });
