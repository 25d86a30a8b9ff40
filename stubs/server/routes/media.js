// Stands in for the media servers (port 10280 of www.media.example, media.example,
// www.poi-media.example, images.example, www.media-host.example): pictures stored under
// stubs/run/media/{md,xhd,poi_pictures}, plain placeholder pictures for the POIs of the data,
// the photo upload of Utils.uploadPhoto and the public IP echo of Utils.getPublicIPAddress.
'use strict';
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');
const express = require('express');

// one-colour PNG
function png(w, h, rgb) {
  const crcTable = [];
  for (let n = 0; n < 256; n++) { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1; crcTable[n] = c >>> 0; }
  const crc = (b) => { let c = 0xffffffff; for (const x of b) c = crcTable[(c ^ x) & 0xff] ^ (c >>> 8); return (c ^ 0xffffffff) >>> 0; };
  const chunk = (type, data) => {
    const len = Buffer.alloc(4); len.writeUInt32BE(data.length);
    const td = Buffer.concat([Buffer.from(type), data]);
    const c = Buffer.alloc(4); c.writeUInt32BE(crc(td));
    return Buffer.concat([len, td, c]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2;
  const row = Buffer.alloc(1 + w * 3);
  for (let x = 0; x < w; x++) row.set(rgb, 1 + x * 3);
  const img = Buffer.concat(Array(h).fill(row));
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(img)), chunk('IEND', Buffer.alloc(0))]);
}
const CATEGORY_COLOURS = { 1: [198, 40, 40], 2: [46, 125, 50], 3: [21, 101, 192], 4: [239, 108, 0], 5: [106, 27, 154], 6: [0, 131, 143], 7: [93, 64, 55] };

module.exports = function (app, ctx) {
  const root = path.join(ctx.runDir, 'media');
  const KINDS = ['md', 'xhd', 'poi_pictures'];
  KINDS.forEach((k) => fs.mkdirSync(path.join(root, k), { recursive: true }));

  // picture names the POI data refers to (POI pictures and media objects) -> colour
  function placeholderColour(name) {
    for (const p of ctx.pois()) {
      const names = [p.picture].concat((p.mmobject || []).flatMap((m) => Object.values(m).filter((v) => typeof v === 'string')));
      if (names.includes(name)) return CATEGORY_COLOURS[p.category] || [120, 120, 120];
    }
    return null;
  }

  app.get('/media/images/:kind/:file', (req, res) => {
    const { kind, file } = req.params;
    if (!KINDS.includes(kind) || file.includes('..')) return res.sendStatus(404);
    const f = path.join(root, kind, file);
    if (!fs.existsSync(f) && kind === 'poi_pictures') {
      const rgb = placeholderColour(file.replace(/\.(jpe?g|png)$/i, '').replace(/_(th|blur)$/, ''));
      if (rgb) fs.writeFileSync(f, file.includes('_th') ? png(120, 120, rgb) : png(480, 320, rgb));
    }
    if (!fs.existsSync(f)) return res.sendStatus(404);
    res.type(fs.readFileSync(f).subarray(0, 4).toString('hex') === '89504e47' ? 'png' : 'jpeg').sendFile(f);
  });

  // photo upload of Utils.uploadPhoto: JSON {"image": base64 JPEG, "username"?}, stored in md and
  // xhd; with a username it becomes that user's avatar <username>.jpg
  app.post('/media/upload', express.json({ limit: '30mb' }), (req, res) => {
    const data = Buffer.from((req.body && req.body.image) || '', 'base64');
    const username = req.body && req.body.username;
    if (!data.length) return res.status(400).json({ error: 'no image' });
    if (username && !/^[\w.-]+$/.test(username)) return res.status(400).json({ error: 'bad username' });
    const filename = username ? username + '.jpg' : crypto.randomUUID() + '.jpg';
    for (const k of ['md', 'xhd']) fs.writeFileSync(path.join(root, k, filename), data);
    res.json({ data: { image_filename: filename } });
  });

  // public IP echo of Utils.getPublicIPAddress (plain text)
  app.get('/ip', (req, res) => res.type('text').send(String(req.socket.remoteAddress || '').replace(/^::ffff:/, '')));
};
