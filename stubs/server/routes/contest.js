// Stands in for the contest's score service (GET www.api-host.example/api-users/users/score, Bearer
// token): counts what the stub servers have seen of every user - posts, likes and dislikes sent and
// received, check-ins at POIs and festival stages and the milestones (from Parse), pinches and chat
// requests (ctx.state('gaming')) - into the Concorso shape the app reads. Daily figures count what
// happened since local midnight. The 35 badges match the app's badge_N / badge_point_N strings.
'use strict';

const FESTIVAL = '5';
const W = { post: 10, likeSent: 1, likeReceived: 2, dislikeSent: 1, dislikeReceived: -1, checkInPoi: 5,
  checkInFestival: 10, pinchSent: 2, pinchReceived: 1, chatReqSent: 1, chatReqReceived: 1 };
const MILESTONES = ['shareApp', 'sharePost', 'firstTour', 'downloadMessenger', 'contentAr'];
const MILESTONE_POINTS = 20;
// badge N = BADGES[N - 1]: [counter or milestone, threshold, points]
const BADGES = [
  ['post', 1, 10], ['post', 5, 20], ['post', 20, 50], ['likeSent', 1, 5], ['likeSent', 10, 10], ['likeSent', 50, 30],
  ['likeReceived', 1, 5], ['likeReceived', 10, 20], ['likeReceived', 50, 50], ['dislikeSent', 1, 5], ['dislikeSent', 10, 10],
  ['dislikeReceived', 1, 5], ['checkInPoi', 1, 10], ['checkInPoi', 5, 20], ['checkInPoi', 20, 50],
  ['checkInFestival', 1, 10], ['checkInFestival', 5, 20], ['checkInFestival', 10, 50], ['pinchSent', 1, 5], ['pinchSent', 10, 20],
  ['pinchReceived', 1, 5], ['pinchReceived', 10, 20], ['chatReqSent', 1, 5], ['chatReqSent', 10, 20],
  ['chatReqReceived', 1, 5], ['chatReqReceived', 10, 20],
  ['shareApp', 1, 20], ['sharePost', 1, 20], ['firstTour', 1, 20], ['downloadMessenger', 1, 20], ['contentAr', 1, 20],
  ['base', 100, 20], ['base', 500, 50], ['base', 1000, 100], ['badges', 10, 50],
];

const time = (v) => (v && v.iso ? Date.parse(v.iso) : typeof v === 'number' ? v : v ? Date.parse(v) : NaN);
const midnight = () => { const d = new Date(); d.setHours(0, 0, 0, 0); return d.getTime(); };

module.exports = function (app, ctx) {
  async function figures() {
    const [users, posts] = await Promise.all([
      ctx.parse.get('/users?limit=100000').then((r) => r.results),
      ctx.parse.get('/classes/Post?limit=100000&where=' + encodeURIComponent(JSON.stringify({ online: true }))).then((r) => r.results),
    ]);
    const since = midnight();
    const all = {};
    const of = (u) => all[u] || (all[u] = { overall: zero(), daily: zero(), milestones: {} });
    const zero = () => Object.fromEntries(Object.keys(W).map((k) => [k, 0]));
    const count = (u, key, t) => {
      if (!u) return;
      const f = of(u);
      f.overall[key]++;
      if (time(t) >= since) f.daily[key]++;
    };
    for (const u of users) {
      of(u.username);
      for (const c of u.checkInPoi || []) count(u.username, String(c.idPoiCategory) === FESTIVAL ? 'checkInFestival' : 'checkInPoi', c.timestamp);
      for (const m of MILESTONES) if (u[m]) of(u.username).milestones[m] = time(u[m]);
    }
    for (const p of posts) {
      count(p.userName, 'post', p.createdAt);
      for (const v of p.likesDislikes || []) {
        for (const [voter, val] of Object.entries(v)) {
          if (voter === 'timestamp' || (val !== 0 && val !== 1)) continue;
          const kind = val === 1 ? 'like' : 'dislike';
          count(voter, kind + 'Sent', v.timestamp);
          if (voter !== p.userName) count(p.userName, kind + 'Received', v.timestamp);
        }
      }
    }
    const g = ctx.state('gaming');
    for (const p of g.pinches || []) { count(p.pincher, 'pinchSent', p.timestamp); count(p.userPinched, 'pinchReceived', p.timestamp); }
    for (const c of g.chats || []) { count(c.userSource, 'chatReqSent', c.inviteTimeStamp); count(c.userDestination, 'chatReqReceived', c.inviteTimeStamp); }

    const points = (d) => Object.keys(W).reduce((s, k) => s + W[k] * d[k], 0);
    for (const f of Object.values(all)) {
      const have = Object.assign({}, f.overall, { base: points(f.overall) });
      for (const m of MILESTONES) have[m] = f.milestones[m] ? 1 : 0;
      f.badges = [];
      BADGES.forEach(([k, n], i) => { if (k !== 'badges' && have[k] >= n) f.badges.push(i + 1); });
      if (f.badges.length >= BADGES[34][1]) f.badges.push(35);
      f.overallScore = Math.max(0, have.base + f.badges.reduce((s, b) => s + BADGES[b - 1][2], 0));
      f.dailyScore = Math.max(0, points(f.daily) + MILESTONES.filter((m) => f.milestones[m] >= since).length * MILESTONE_POINTS);
    }
    return all;
  }

  // users with points, best first; placement 1-based, -1 when unranked
  const ranking = (all, key) => Object.keys(all).filter((u) => all[u][key] > 0)
    .sort((a, b) => all[b][key] - all[a][key] || (a < b ? -1 : 1));

  app.get('/api-users/users/score', ctx.requireUser, async (req, res, next) => {
    try {
      const all = await figures();
      const me = req.user.username;
      const f = all[me] || { overall: {}, daily: {}, badges: [], overallScore: 0, dailyScore: 0 };
      const overall = ranking(all, 'overallScore'), daily = ranking(all, 'dailyScore');
      const top = (list, key) => list.slice(0, 10).map((u) => ({ username: u, score: all[u][key] }));
      res.json({
        dailyRanking: top(daily, 'dailyScore'),
        overallRanking: top(overall, 'overallScore'),
        dailyScoreDetails: Object.assign({}, f.daily),
        overallScoreDetails: Object.assign({}, f.overall),
        userDetails: {
          username: me, dailyScore: f.dailyScore, overallScore: f.overallScore,
          dailyRankingPlacement: daily.indexOf(me) < 0 ? -1 : daily.indexOf(me) + 1,
          overallRankingPlacement: overall.indexOf(me) < 0 ? -1 : overall.indexOf(me) + 1,
          unlockedBadgeCount: f.badges.length, unlockedBadge: f.badges,
        },
        intervalAnalyzed: { startInterval: Math.floor(midnight() / 1000), endInterval: Math.floor(Date.now() / 1000) },
      });
    } catch (e) { next(e); }
  });
};
