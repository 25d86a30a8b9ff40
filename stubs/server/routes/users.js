// Stands in for the user service (www.app-backend.example, www.app-host.example): registration,
// OAuth2 token (password and refresh_token grants) and profiles, stored in stubs/run/users.json.
'use strict';
const crypto = require('crypto');

// same rules as RegistrationActivity; error codes are UserManager's USER_ACCESS_* values
const USERNAME = /^[a-zA-Z0-9_.-]{3,20}$/;
const PASSWORD = /^(?=.*[0-9])(?=.*[a-zA-Z])(?!.*[\\/])([\S]){6,20}$/;
const EMAIL = /^[_A-Za-z0-9-+]+(\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\.[A-Za-z0-9]+)*(\.[A-Za-z]{2,})$/;
const E = { GENERIC: 0, MAIL_NOT_VALID: 1, MAIL_EXIST: 2, PASSWORD: 3, USERNAME_EXIST: 4, DATE: 5, USERNAME: 7 };
const PROFILE = ['loginName', 'firstName', 'lastName', 'email', 'phoneNumber', 'avatar', 'userMessage', 'birthdate', 'country', 'unlockedBadgeSet'];
const UPDATABLE = ['firstName', 'lastName', 'birthdate', 'phoneNumber', 'country', 'userMessage'];

function validDate(s) {
  const m = /^(\d{2})\/(\d{2})\/(\d{4})$/.exec(s);
  if (!m) return false;
  const d = new Date(Date.UTC(+m[3], +m[2] - 1, +m[1]));
  return d.getUTCDate() === +m[1] && d.getUTCMonth() === +m[2] - 1 && d < new Date();
}
const hash = (pw, salt) => crypto.scryptSync(String(pw), salt, 32).toString('hex');
const profile = (u) => Object.fromEntries(PROFILE.map((k) => [k, u[k] === undefined ? null : u[k]]));

module.exports = function (app, ctx) {
  const st = ctx.state('users');
  st.users = st.users || {};

  app.post('/api-users/users/create', ctx.body, (req, res) => {
    const b = req.body || {};
    const fail = (code, status) => res.status(status || 400).json({ errorCode: code });
    if (!USERNAME.test(b.loginName || '')) return fail(E.USERNAME);
    if (!EMAIL.test(b.email || '')) return fail(E.MAIL_NOT_VALID);
    if (!PASSWORD.test(b.password || '')) return fail(E.PASSWORD);
    if (b.birthdate && !validDate(b.birthdate)) return fail(E.DATE);
    if (!b.firstName || !b.lastName) return fail(E.GENERIC);
    if (ctx.users.get(b.loginName)) return fail(E.USERNAME_EXIST, 409);
    if (ctx.users.byEmail(b.email)) return fail(E.MAIL_EXIST, 409);
    const salt = crypto.randomBytes(8).toString('hex');
    const u = Object.assign(profile(b), { username: b.loginName, unlockedBadgeSet: b.unlockedBadgeSet || [], salt, passwordHash: hash(b.password, salt), created: new Date().toISOString() });
    st.users[u.username] = u;
    ctx.save('users');
    res.status(201).json({ result: true, loginName: u.loginName });
  });

  app.post('/api-login/oauth/token', ctx.body, (req, res) => {
    const b = Object.assign({}, req.query, req.body);
    if (b.grant_type === 'refresh_token') {
      const t = ctx.tokens.refresh(b.refresh_token);
      return t ? res.json(t) : res.status(400).json({ error: 'invalid_grant', error_description: 'Invalid refresh token' });
    }
    if (b.grant_type && b.grant_type !== 'password') return res.status(400).json({ error: 'unsupported_grant_type' });
    const u = ctx.users.get(b.username);
    if (!u || hash(b.password || '', u.salt) !== u.passwordHash) {
      return res.status(400).json({ error: 'invalid_grant', error_description: 'Bad credentials' });
    }
    res.json(ctx.tokens.issue(u.username));
  });

  app.get('/api-users/users/me/info', ctx.requireUser, (req, res) => res.json(profile(req.user)));

  app.post('/api-users/users/me/update', ctx.requireUser, ctx.body, (req, res) => {
    const b = req.body || {};
    if (b.birthdate && !validDate(b.birthdate)) return res.status(400).json({ errorCode: E.DATE });
    for (const k of UPDATABLE) if (b[k] !== undefined) req.user[k] = b[k];
    ctx.save('users');
    res.json(Object.assign({ result: true }, profile(req.user)));
  });

  app.get('/api-users/users/:username/info', ctx.requireUser, (req, res) => {
    const u = ctx.users.get(req.params.username);
    return u ? res.json(profile(u)) : res.status(404).json({ errorCode: 6 });
  });

  // test only: expire access tokens ({"token": t} or {"username": u}) to drive the refresh path
  app.post('/test/expire-token', ctx.body, (req, res) => {
    const b = Object.assign({}, req.query, req.body);
    res.json({ expired: ctx.tokens.expire(b.token || b.username) });
  });
};
