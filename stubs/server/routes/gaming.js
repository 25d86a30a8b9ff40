// Stands in for the game's server (www.events-app.example/api-geolocation/gms/<api>, Bearer token):
// keeps the positions, pinches and chat requests the app reports and answers from them.
// ctx.state('gaming') = {
//   positions: {username: {location: [lat, lng], time}},            last reported position
//   pinches:   [{id, pincher, userPinched, timestamp}],              every pinch, oldest first
//   chats:     [{id, userSource, userDestination, inviteTimeStamp,   every chat request; acceptTimeStamp
//                acceptTimeStamp, accepted, declined}]               is the time of its last change
// } (timestamps in ms). Answers are {error, result}; error 0 or one of GamingManagerSingleton's codes.
'use strict';
const crypto = require('crypto');

const E = { ALREADY_PINCHED: 6001, INBOUND: 6002, SELF: 6003, PINCH_NOT_FOUND: 6004, CHAT_SELF: 6005, ALREADY_INVITED: 6006 };

function km(a, b) {
  const r = (x) => (x * Math.PI) / 180;
  const dLat = r(b[0] - a[0]), dLng = r(b[1] - a[1]);
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(r(a[0])) * Math.cos(r(b[0])) * Math.sin(dLng / 2) ** 2;
  return 12742 * Math.asin(Math.sqrt(h));
}
const midnight = () => { const d = new Date(); d.setHours(0, 0, 0, 0); return d.getTime(); };
const loc = (l) => (Array.isArray(l) && l.length === 2 && l.every((x) => Number.isFinite(Number(x))) ? l.map(Number) : null);

module.exports = function (app, ctx) {
  const st = ctx.state('gaming');
  st.positions = st.positions || {};
  st.pinches = st.pinches || [];
  st.chats = st.chats || [];
  const api = (name, fn) => app.post('/api-geolocation/gms/' + name, ctx.requireUser, ctx.body, (req, res) => {
    const r = fn(req.body || {}, req.user.username);
    if (r.status) return res.status(r.status).json({ error: r.error });
    res.json(r);
  });

  api('report', (b, me) => {
    const l = loc(b.location);
    if (!l) return { status: 400, error: 'location' };
    st.positions[me] = { location: l, time: Date.now() };
    ctx.save('gaming');
    return { error: 0, result: true };
  });

  api('find_near', (b, me) => {
    const l = loc(b.location);
    if (!l) return { status: 400, error: 'location' };
    const min = parseFloat(b.minDistance) || 0, max = parseFloat(b.maxDistance), n = parseInt(b.maxUsers, 10);
    const near = Object.entries(st.positions)
      .filter(([u]) => u !== me)
      .map(([u, p]) => ({ username: u, location: p.location, d: km(l, p.location) }))
      .filter((x) => x.d >= min && !(x.d > max))
      .sort((x, y) => x.d - y.d)
      .slice(0, n > 0 ? n : undefined)
      .map((x) => ({ username: x.username, location: x.location }));
    return { error: 0, result: { nearMe: near } };
  });

  api('pizzica', (b, me) => {
    const other = b.userPinched, today = midnight();
    if (!other || other === me) return { error: E.SELF };
    const todays = st.pinches.filter((p) => p.timestamp >= today);
    if (todays.some((p) => p.pincher === me && p.userPinched === other)) return { error: E.ALREADY_PINCHED };
    if (todays.some((p) => p.pincher === other && p.userPinched === me)) return { error: E.INBOUND };
    const p = { id: crypto.randomUUID(), pincher: me, userPinched: other, timestamp: Date.now() };
    st.pinches.push(p);
    ctx.save('gaming');
    return { error: 0, result: p };
  });

  const between = (a, b) => (x) => (x.userSource === a && x.userDestination === b) || (x.userSource === b && x.userDestination === a);
  api('chat_request', (b, me) => {
    const other = b.userDestination;
    if (!other || other === me) return { error: E.CHAT_SELF };
    if (!st.pinches.some((p) => (p.pincher === me && p.userPinched === other) || (p.pincher === other && p.userPinched === me))) {
      return { error: E.PINCH_NOT_FOUND };
    }
    if (st.chats.some(between(me, other))) return { error: E.ALREADY_INVITED };
    const now = Date.now();
    const c = { id: crypto.randomUUID(), userSource: me, userDestination: other, inviteTimeStamp: now, acceptTimeStamp: now, accepted: false, declined: false };
    st.chats.push(c);
    ctx.save('gaming');
    return { error: 0, result: c };
  });

  api('respond_invite', (b, me) => {
    const c = st.chats.find((x) => x.id === b.id && x.userDestination === me);
    if (!c) return { status: 404, error: 'chat request not found' };
    c.accepted = String(b.accepted) === 'true';
    c.declined = !c.accepted && String(b.declined) === 'true';
    c.acceptTimeStamp = Date.now();
    ctx.save('gaming');
    return { error: 0, result: c };
  });

  api('pizzica_balance', (b, me) => {
    const since = Number(b.last_update) || 0;
    const newer = st.pinches.filter((p) => p.timestamp > since);
    return {
      error: 0,
      result: {
        pizzicati: newer.filter((p) => p.pincher === me),
        pizzicatoDa: newer.filter((p) => p.userPinched === me),
        chatRelations: st.chats.filter((c) => (c.userSource === me || c.userDestination === me) && c.acceptTimeStamp > since),
      },
    };
  });
};
