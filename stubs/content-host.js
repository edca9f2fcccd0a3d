// Stand-in for the app's content hosts content-a.example and content-b.example, which are not
// here: serves the folder content/ over HTTPS on 127.0.0.1:443 with the certificate of hosts.sh.
const fs = require('fs');
const https = require('https');
const path = require('path');

const root = path.join(__dirname, 'content');
const run = path.join(__dirname, 'run');
const types = {'.json': 'application/json', '.png': 'image/png', '.mp4': 'video/mp4'};

https.createServer({
  key: fs.readFileSync(path.join(run, 'key.pem')),
  cert: fs.readFileSync(path.join(run, 'cert.pem')),
}, (req, res) => {
  const file = path.join(root, path.normalize(decodeURIComponent(new URL(req.url, 'https://host').pathname)));
  fs.readFile(file, (err, data) => {
    if (err) {
      res.writeHead(404);
      return res.end();
    }
    res.writeHead(200, {'Content-Type': types[path.extname(file)] || 'application/octet-stream'});
    res.end(data);
  });
}).listen(443, '127.0.0.1');
