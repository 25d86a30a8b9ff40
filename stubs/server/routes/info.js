// Stands in for www.info-service.example: GET /appinfo.json, the news line the map shows
// ({"message": [{"lang", "text"}]}); POST /test/appinfo replaces the messages (test only).
'use strict';

module.exports = function (app, ctx) {
  const st = ctx.state('info');
  if (!st.message) {
    st.message = [
      { lang: 'it', text: 'Il Festival de La Notte della Taranta: tappe in tutto il Salento ad agosto.' },
      { lang: 'en', text: 'La Notte della Taranta festival: stages all over Salento in August.' },
    ];
    ctx.save('info');
  }
  app.get('/appinfo.json', (req, res) => res.json({ message: st.message }));
  app.post('/test/appinfo', ctx.body, (req, res) => {
    st.message = req.body.message || [];
    ctx.save('info');
    res.json({ message: st.message });
  });
};
