// Stands in for the rating service of api.example: POST /api-poidss/poi/relevance stores the
// logged user's vote {"poiid", "vote"}; GET /api-poidss/poi/{username}/{poiId}/vote answers it
// ({"result": vote} or -1). A POI's rating is the mean of its votes, published as a new POI
// version so the next sync brings it. Votes are kept in stubs/run/rating.json.
'use strict';

module.exports = function (app, ctx) {
  const st = ctx.state('rating');
  st.votes = st.votes || {}; // poiId -> {username: vote}

  app.post('/api-poidss/poi/relevance', ctx.requireUser, ctx.body, (req, res) => {
    const poiId = Number(req.body.poiid);
    const vote = Number(req.body.vote);
    if (!Number.isFinite(poiId) || !Number.isFinite(vote) || vote < 0 || vote > 5) return res.status(400).json({ result: false });
    if (!ctx.pois().some((p) => Number(p.id) === poiId)) return res.status(404).json({ result: false });
    const votes = (st.votes[poiId] = st.votes[poiId] || {});
    votes[req.user.username] = vote;
    ctx.save('rating');
    const all = Object.values(votes);
    const rating = Math.round((all.reduce((a, b) => a + b, 0) / all.length) * 10) / 10;
    ctx.publishPoi({ id: poiId, rating });
    res.json({ result: true });
  });

  app.get('/api-poidss/poi/:username/:poiId/vote', (req, res) => {
    const v = (st.votes[Number(req.params.poiId)] || {})[req.params.username];
    res.json({ result: v === undefined ? -1 : v });
  });
};
