// Stands in for api.parse.com: the real parse-server package on local PostgreSQL, with the
// app's ids, the cloud function upsertLdapUserCloud and a mail adapter writing mails to files.
'use strict';
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { ParseServer } = require('parse-server');

module.exports = async function (ctx) {
  const mailDir = path.join(ctx.runDir, 'mail');
  fs.mkdirSync(mailDir, { recursive: true });

  // mail stand-in: each mail becomes a file; the last link is kept for /test/last-mail
  const emailAdapter = {
    sendMail({ to, subject, text }) {
      const link = (/(https?:\/\/\S+)/.exec(text || '') || [])[1] || null;
      const f = path.join(mailDir, Date.now() + '-' + String(to).replace(/[^\w.@-]/g, '_') + '.txt');
      fs.writeFileSync(f, 'To: ' + to + '\nSubject: ' + subject + '\n\n' + text + '\n');
      ctx.lastMail = { to, subject, text, link, file: f };
      return Promise.resolve();
    },
  };

  const api = new ParseServer({
    appId: ctx.PARSE.appId,
    clientKey: ctx.PARSE.clientKey,
    masterKey: ctx.PARSE.masterKey,
    masterKeyIps: ['127.0.0.1', '::1', '::ffff:127.0.0.1'],
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/parse',
    serverURL: ctx.PARSE.localURL,
    publicServerURL: 'https://api.parse.com/1',
    appName: 'La Notte della Taranta',
    allowClientClassCreation: true,
    verifyUserEmails: true,
    preventLoginWithUnverifiedEmail: false,
    revokeSessionOnPasswordReset: false,
    emailAdapter,
    encodeParseObjectInCloudFunction: true,
    enableInsecureAuthAdapters: false,
    logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
    cloud: () => defineCloud(ctx),
  });
  await api.start();
  return api.app;
};

function defineCloud(ctx) {
  // params ldapUsername, mobile, email, avatar: creates or updates that user, answers a session
  // token for it (the user gets a fresh random password and is logged in with it)
  Parse.Cloud.define('upsertLdapUserCloud', async (req) => {
    const { ldapUsername, mobile, email, avatar } = req.params;
    if (!ldapUsername) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'ldapUsername required');
    const found = await ctx.parse.get('/users?where=' + encodeURIComponent(JSON.stringify({ username: ldapUsername })));
    const old = found.results[0];
    const password = crypto.randomUUID();
    const data = { username: ldapUsername, password };
    if (mobile != null) data.mobile = mobile;
    if (avatar != null) data.avatar = avatar;
    if (email && (!old || old.email !== email)) data.email = email;
    if (old) await ctx.parse.put('/users/' + old.objectId, data);
    else await ctx.parse.post('/users', data);
    const login = await ctx.parse.post('/login', { username: ldapUsername, password });
    return login.sessionToken;
  });
}
