// Stands in for the POI sync service (www.events-app.example): GET /sync-poi/poi/sync answers the
// PoiWrapper shape {version, pois, regions} with what changed after ?last_update=v (all of it
// without v); a POI with online false tells the app to remove it. Data: the app's bundled
// src/main/res/raw/poifolkture.json (its version) plus ../data/poi-updates.json (one version
// later), then whatever is published later (ratings, POST /test/poi); kept in stubs/run/poi.json.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

module.exports = function (app, ctx) {
  const raw = path.join(ctx.resDir, 'raw', 'poifolkture.json');
  const updates = path.join(__dirname, '..', 'data', 'poi-updates.json');
  const st = ctx.state('poi');

  // (re)seed when the bundled data changed since the last seed (checked on each sync)
  function seed() {
    const seedText = (fs.existsSync(raw) ? fs.readFileSync(raw, 'utf8') : '') + (fs.existsSync(updates) ? fs.readFileSync(updates, 'utf8') : '');
    const seedHash = crypto.createHash('sha1').update(seedText).digest('hex');
    if (st.seedHash !== seedHash) {
      const base = fs.existsSync(raw) ? JSON.parse(fs.readFileSync(raw, 'utf8')) : { version: 0, pois: [], regions: [] };
      const v0 = Number(base.version) || 0;
      Object.keys(st).forEach((k) => delete st[k]);
      Object.assign(st, { seedHash, baseVersion: v0, version: v0, pois: {}, regions: {} });
      for (const p of base.pois || []) st.pois[p.id] = Object.assign({}, p, { _v: v0 });
      for (const r of base.regions || []) st.regions[r.id] = Object.assign({}, r, { _v: v0 });
      if (fs.existsSync(updates)) {
        const u = JSON.parse(fs.readFileSync(updates, 'utf8'));
        st.version = v0 + 1;
        for (const p of u.pois || []) st.pois[p.id] = Object.assign({}, st.pois[p.id], p, { _v: st.version });
        for (const r of u.regions || []) st.regions[r.id] = Object.assign({}, st.regions[r.id], r, { _v: st.version });
      }
      ctx.save('poi');
    }
  }
  seed();

  const strip = (o) => { const c = Object.assign({}, o); delete c._v; return c; };

  app.get('/sync-poi/poi/sync', (req, res) => {
    try { seed(); } catch (e) { console.error('poi seed:', e.message); }
    const given = req.query.last_update !== undefined && req.query.last_update !== '';
    const since = given ? Number(req.query.last_update) || 0 : -Infinity;
    const pois = Object.values(st.pois).filter((p) => p._v > since && (given || p.online !== false));
    const regions = Object.values(st.regions).filter((r) => r._v > since);
    res.json({ version: st.version, pois: pois.map(strip), regions: regions.map(strip) });
  });

  // test only: publish a newer version of a POI (merged into the stored one by id; {"id": n,
  // "online": false} removes it); answers the new version
  app.post('/test/poi', ctx.body, (req, res) => {
    const list = Array.isArray(req.body) ? req.body : [req.body];
    if (!list.every((p) => p && p.id !== undefined)) return res.status(400).json({ error: 'id required' });
    res.json({ version: ctx.publishPoi(list) });
  });
};
