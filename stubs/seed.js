// Seeds the Parse Server with the VideoWallpapers rows of wallpapers.json, one at a time so that
// each row gets its own createdAt.
const api = 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': process.env.APP_ID,
  'X-Parse-Master-Key': process.env.MASTER_KEY,
  'Content-Type': 'application/json',
};

async function post(path, body) {
  const res = await fetch(api + path, {method: 'POST', headers, body: JSON.stringify(body)});
  if (!res.ok) throw new Error(path + ': ' + await res.text());
}

(async () => {
  const readOnly = {find: {'*': true}, get: {'*': true}, count: {'*': true},
    create: {}, update: {}, delete: {}, addField: {}};
  await post('/schemas/VideoWallpapers', {className: 'VideoWallpapers', classLevelPermissions: readOnly,
    fields: {is_visible: {type: 'Boolean'}, wallpaper_id: {type: 'Number'}, category: {type: 'String'},
      preview_url: {type: 'String'}, video_url: {type: 'String'}}});
  for (const row of require('./wallpapers.json')) await post('/classes/VideoWallpapers', row);
})().catch(err => {
  console.error(err);
  process.exit(1);
});
