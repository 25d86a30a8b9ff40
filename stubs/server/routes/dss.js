// Stands in for the guided-tour service (www.poi-service.example/api-poidss/poi/..., Bearer token):
// the route (DSS) for a town and a visit time, built from the POIs of that town and the user's
// interests; the interests; the saved tours. Kept in ctx.state('dss') = {
//   interests: {username: {categoryId: grade 0..1}},
//   tours:     {username: [{id, tourname, poiid: [ids]}]},  nextId
// }.
'use strict';

// a grade under this ("per niente") leaves the category out of the route
const MIN_GRADE = 0.2;

module.exports = function (app, ctx) {
  const st = ctx.state('dss');
  st.interests = st.interests || {};
  st.tours = st.tours || {};
  st.nextId = st.nextId || 1;
  const post = (p, fn) => app.post('/api-poidss/poi/' + p, ctx.requireUser, ctx.body, fn);

  post('interest/upsert', (req, res) => {
    const prefs = (req.body || {}).preferences;
    if (!Array.isArray(prefs)) return res.status(400).json({ result: false });
    const mine = st.interests[req.user.username] = st.interests[req.user.username] || {};
    for (const p of prefs) if (p && p.id !== undefined && Number.isFinite(Number(p.grade))) mine[String(p.id)] = Number(p.grade);
    ctx.save('dss');
    res.json({ result: true });
  });

  // One place per hour of visit, the user's favourite categories first, then the most relevant
  // places. Hours left over go to the nearest other town with places that fit.
  post('dss', (req, res) => {
    const b = req.body || {};
    const hours = parseInt(b.intervallOfVisit, 10);
    if (!b.city || !(hours > 0)) return res.status(400).json({ error: 'city and intervallOfVisit required' });
    const mine = st.interests[req.user.username] || {};
    const grade = (p) => (mine[String(p.category)] === undefined ? 0.5 : mine[String(p.category)]);
    const route = (list) => list.filter((p) => grade(p) >= MIN_GRADE)
      .sort((x, y) => grade(y) - grade(x) || (y.relevance || 0) - (x.relevance || 0) || x.id - y.id);
    const towns = {};
    for (const p of ctx.pois()) (towns[p.place] = towns[p.place] || []).push(p);
    const center = (l) => [l.reduce((s, p) => s + p.lat, 0) / l.length, l.reduce((s, p) => s + p.lng, 0) / l.length];

    const pois = route(towns[b.city] || []).slice(0, hours).map((p) => p.id);
    let poistwin = [], suggestedCity = null;
    if (pois.length < hours && towns[b.city]) {
      const c = center(towns[b.city]);
      const d2 = (t) => { const o = center(towns[t]); return (o[0] - c[0]) ** 2 + (o[1] - c[1]) ** 2; };
      const near = Object.keys(towns).filter((t) => t !== b.city && route(towns[t]).length).sort((x, y) => d2(x) - d2(y))[0];
      if (near) {
        suggestedCity = near;
        poistwin = route(towns[near]).slice(0, hours - pois.length).map((p) => p.id);
      }
    }
    res.json({ pois, poistwin, suggestedCity });
  });

  post('tour/insert', (req, res) => {
    const b = req.body || {};
    if (!b.tourname || !Array.isArray(b.poiid)) return res.status(400).json({ result: false });
    const list = st.tours[req.user.username] = st.tours[req.user.username] || [];
    list.push({ id: st.nextId++, tourname: String(b.tourname), poiid: b.poiid.map(Number) });
    ctx.save('dss');
    res.json({ result: true });
  });

  app.get('/api-poidss/poi/tour/list', ctx.requireUser, (req, res) => {
    res.json({ listtour: st.tours[req.user.username] || [] });
  });
};
