#!/usr/bin/env node
// Stand-in for the operator's API server (not the real one): a plain in-memory server that
// answers every path of the app's APIService and IPService, computed from the requests and the
// seed data in seed.json beside it. Start: node stubs/server/server.js [port]  (127.0.0.1 only)
'use strict';
const http = require('http');
const crypto = require('crypto');
const seed = require('./seed.json');

const port = Number(process.argv[2] || 8080);
const terminals = new Map(seed.terminals.map(t => [t.device_id, { ...t }]));
const pending = new Map();          // device_id -> registration waiting for activation
const sessions = new Map();         // access token -> device_id
const cashKeys = new Map();         // temporary key -> device_id
const cards = seed.sold_cards.map(c => ({ ...c }));
const checkouts = new Map();        // card id -> { taken_at, device_id }
const operations = new Map();       // device_id -> [{ operation, value, datetime, sells, commission, at }]
const credits = new Map(seed.online_users.map(u => [u, 0]));
let nextCardId = 6000;

const token = () => crypto.randomBytes(16).toString('hex');
const money = v => v.toLocaleString('pt-BR', { minimumFractionDigits: 2, maximumFractionDigits: 2 });
const pad = n => String(n).padStart(2, '0');
const stamp = d => `${pad(d.getDate())}/${pad(d.getMonth() + 1)}/${d.getFullYear()} ${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;
const localTime = d => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;
const parseStamp = s => { const m = /(\d+)\/(\d+)\/(\d+) (\d+):(\d+):(\d+)/.exec(s); return m && new Date(m[3], m[2] - 1, m[1], m[4], m[5], m[6]); };
const parseMoney = s => Number(String(s).replace(/[^\d,-]/g, '').replace(',', '.')) || 0;
const drawOf = id => seed.draws.concat(seed.results).find(d => d.id === Number(id));

function winnerOf(card) {
  const result = seed.results.find(r => r.id === card.draw_id);
  if (!result) return null;
  for (const position of ['1', '2', '3']) {
    if (result.winners[position].some(w => w.card_id === String(card.id))) return { result, position };
  }
  return null;
}

function report(deviceId, range) {
  const t = terminals.get(deviceId);
  const ops = operations.get(deviceId) || [];
  const closes = ops.filter(o => o.operation !== 'FC');
  let from = closes.length ? closes[closes.length - 1].at : new Date(0), to = new Date(8640000000000000);
  if (range) { const [a, b] = range.split(' to '); from = parseStamp(a) || from; to = parseStamp(b) || to; }
  const inRange = d => d >= from && d <= to;
  const sold = cards.filter(c => c.device_id === deviceId && inRange(new Date(c.time.replace(' ', 'T'))));
  const sells = sold.reduce((s, c) => s + c.card_price, 0);
  const commission = sells * t.commission / 100;
  const paid = [...checkouts.entries()].filter(([, c]) => c.device_id === deviceId && inRange(c.at));
  const prizes = paid.reduce((s, [id]) => { const w = winnerOf(cards.find(c => c.id === id)); return s + w.result.prizes[w.position]; }, 0);
  const funds = ops.filter(o => o.operation === 'FC' && inRange(o.at)).reduce((s, o) => s + o.amount, 0);
  const balance = sells - commission - prizes + funds;
  return {
    status: 0, sells: String(sold.length), sells_sum: money(sells), commission: money(commission),
    commission_percentage: `${t.commission}%`, balance: money(balance), balance_negative: balance < 0,
    draws: new Set(sold.map(c => c.draw_id)).size, winners: paid.length, total_prize: money(prizes),
    last_close: closes.length ? closes[closes.length - 1].datetime : '-',
    operations: ops.filter(o => inRange(o.at)).map(({ operation, value, datetime, sells, commission }) => ({ operation, value, datetime, sells, commission })),
  };
}

const routes = {
  'GET /': (req) => [200, { ip: req.socket.remoteAddress.replace(/^::ffff:/, '') }],
  'POST /api/pos/status': (req, body) => {
    const t = terminals.get(body.device_id);
    if (t) {
      const { device_id, access_code, cashier_passcode, collect_name, ...data } = t;
      return [200, data];
    }
    return [200, { client_status: pending.has(body.device_id) ? 2 : 5 }];
  },
  'POST /api/register/temporary': (req, body) => {
    if (body.acquire_passcode !== seed.acquire_passcode) return [403, { status: 1, message: 'Senha de aquisição inválida' }];
    const temporary_code = String(crypto.randomInt(100000, 1000000));
    pending.set(body.device_id, { ...body, temporary_code });
    return [200, { status: 0, temporary_code }];
  },
  'POST /api/pos/login': (req, body) => {
    const t = [...terminals.values()].find(x => x.partial_token === body.partial_private_token && x.access_code === body.ui_passcode);
    if (!t) return [401, { status: 1, message: 'Credenciais inválidas' }];
    const access_token = token();
    sessions.set(access_token, t.device_id);
    return [200, { access_token, refresh_token: token() }];
  },
  'GET /api/pos/ping': () => [200, { status: 0, message: 'pong' }],
  'GET /api/pos/sync': () => [200, { status: 0 }],
  'POST /api/pos/test': () => [200, {}],
  'GET /api/pos/draws': () => {
    const now = new Date();
    const sorted = [...seed.draws].sort((a, b) => a.event_on.localeCompare(b.event_on));
    const next = sorted.findIndex(d => new Date(d.event_on.replace(' ', 'T')) > now);
    return [200, { status: 0, draws: seed.draws, draws_sorted: sorted, next_draw_index: Math.max(next, 0) }];
  },
  'POST /api/register/card': (req, body, deviceId) => {
    const draw = seed.draws.find(d => d.id === Number(body.draw_id));
    const t = terminals.get(deviceId);
    if (!draw) return [200, { status: 2, message: 'Sorteio não encontrado' }];
    if (!(body.amount >= 1 && body.amount <= t.card_limit)) return [200, { status: 1, message: `Quantidade deve ser de 1 a ${t.card_limit}` }];
    const bought = [];
    for (let i = 0; i < body.amount; i++) {
      const numbers = new Set();
      while (numbers.size < 15) numbers.add(crypto.randomInt(1, 91));
      const card = { id: nextCardId++, device_id: deviceId, draw_id: draw.id, sequence: [...numbers], card_price: draw.card_prices[draw.distance], time: localTime(new Date()) };
      card.checksum = crypto.createHash('sha1').update(`${card.id}:${card.sequence.join('-')}`).digest('hex').slice(0, 6);
      cards.push(card);
      bought.push({ card_id: card.id, sequence: card.sequence, checksum: card.checksum, card_price: card.card_price });
    }
    return [200, { status: 0, cards: bought }];
  },
  'GET /api/pos/card/reprint': (req, body, deviceId) => [200, {
    status: 0,
    cards: cards.filter(c => c.device_id === deviceId).map(c => {
      const draw = drawOf(c.draw_id);
      return { id: c.id, draw_id: c.draw_id, checksum: c.checksum, sequence: c.sequence, card_price: c.card_price, time: c.time,
        event_on: draw.event_on, prizes: draw.prizes, canceled: 0, occurred: seed.results.includes(draw) ? 1 : 0, winner: winnerOf(c) ? 1 : 0 };
    }),
  }],
  'POST /api/pos/card/check': (req, body, deviceId) => {
    const card = cards.find(c => String(c.id) === body.card_code || c.checksum === body.card_code);
    if (!card) return [200, { status: 1, message: 'Cartela não encontrada' }];
    const won = winnerOf(card), taken = checkouts.get(card.id);
    const jackpot = won && won.position === '1' && won.result.jackpot.length > 0;
    return [200, { status: 0, data: {
      card_id: String(card.id), draw_id: String(card.draw_id), card_price: money(card.card_price),
      fantasy: terminals.get(card.device_id).fantasy, is_winner: !!won, winner_position: won ? won.position : null,
      prize: won ? money(won.result.prizes[won.position]) : null, is_jackpot_winner: jackpot,
      jackpot: jackpot ? money(Number(won.result.jackpot_value)) : null,
      total_prize: won ? money(won.result.prizes[won.position] + (jackpot ? Number(won.result.jackpot_value) : 0)) : null,
      taken_at: taken ? stamp(taken.at) : null, was_taken_here: !!taken && taken.device_id === deviceId,
      card_can_checkout: !!won && !taken,
    } }];
  },
  'POST /api/pos/card/checkout': (req, body, deviceId) => {
    const card = cards.find(c => String(c.id) === body.card_code || c.checksum === body.card_code);
    if (!card || !winnerOf(card)) return [200, { status: 1, message: 'Cartela não premiada' }];
    if (checkouts.has(card.id)) return [200, { status: 2, message: 'Prêmio já retirado' }];
    checkouts.set(card.id, { at: new Date(), device_id: deviceId });
    return [200, { status: 0, message: 'Prêmio validado' }];
  },
  'GET /api/pos/draw/result': () => [200, { status: 0, draws: seed.results }],
  'POST /api/pos/cash/login': (req, body, deviceId) => {
    const t = terminals.get(deviceId);
    if (body.passcode !== t.cashier_passcode) return [200, { status: 1 }];
    const temporary_key = token();
    cashKeys.set(temporary_key, deviceId);
    return [200, { status: 0, collect_name: t.collect_name, temporary_key }];
  },
  'PATCH /api/pos/cash/fund': (req, body, deviceId) => {
    if (cashKeys.get(body.temporary_key) !== deviceId) return [200, { status: 1, message: 'Chave de caixa inválida' }];
    const r = report(deviceId, '');
    const amount = parseMoney(body.value);
    const at = new Date();
    if (!operations.has(deviceId)) operations.set(deviceId, []);
    operations.get(deviceId).push({ operation: 'FC', amount, value: money(amount), datetime: stamp(at), sells: r.sells_sum, commission: r.commission, at });
    return [200, { status: 0, message: 'Fundo de caixa registrado' }];
  },
  'PATCH /api/pos/cash/close': (req, body, deviceId) => {
    if (cashKeys.get(body.temporary_key) !== deviceId) return [200, { status: 1, message: 'Chave de caixa inválida' }];
    const r = report(deviceId, '');
    const at = new Date();
    if (!operations.has(deviceId)) operations.set(deviceId, []);
    operations.get(deviceId).push({ operation: 'FX', amount: 0, value: r.balance_negative ? `-${r.balance.replace('-', '')}` : r.balance, datetime: stamp(at), sells: r.sells_sum, commission: r.commission, at });
    return [200, { status: 0, message: 'Caixa fechado' }];
  },
  'POST /api/pos/report': (req, body, deviceId) => [200, report(deviceId, body.range)],
  'POST /api/pos/credits/recharge': (req, body) => {
    if (!credits.has(body.online_user)) return [200, { status: 1, message: `Usuário ${body.online_user} não encontrado` }];
    credits.set(body.online_user, credits.get(body.online_user) + parseMoney(body.credits));
    return [200, { status: 0, message: `R$ ${body.credits} inseridos para ${body.online_user}` }];
  },
  'POST /api/update': (req, body) => {
    const [current, latest] = [body.current_version, seed.latest_version.version].map(s => String(s || '0').split('.').map(Number));
    const newer = latest.map((n, i) => n - (current[i] || 0)).find(d => d !== 0) > 0;
    if (!newer) return [200, { status: 0, outdated: false }];
    const path = `http://${req.headers.host}/downloads/${seed.latest_version.codename}.apk`;
    return [200, { status: 0, outdated: true, data: { ...seed.latest_version, path } }];
  },
};
const open = new Set(['GET /', 'POST /api/pos/status', 'POST /api/register/temporary', 'POST /api/pos/login', 'POST /api/update']);

http.createServer((req, res) => {
  let raw = '';
  req.on('data', chunk => { raw += chunk; });
  req.on('end', () => {
    const path = req.url.split('?')[0];
    const key = `${req.method} ${path}`;
    let [code, reply] = [404, { status: 404, message: 'not found' }];
    if (req.method === 'GET' && path === `/downloads/${seed.latest_version.codename}.apk`) {
      res.writeHead(200, { 'Content-Type': 'application/vnd.android.package-archive' });
      res.end(Buffer.from(`${seed.latest_version.codename} package`));
      return;
    }
    if (routes[key]) {
      const deviceId = sessions.get((req.headers.authorization || '').replace(/^Bearer /, ''));
      if (!open.has(key) && !deviceId) [code, reply] = [401, { status: 401, message: 'Unauthorized' }];
      else {
        let body = {};
        try { body = raw ? JSON.parse(raw) : {}; } catch (e) { [code, reply] = [400, { status: 400, message: 'invalid JSON' }]; }
        if (code !== 400) [code, reply] = routes[key](req, body, deviceId);
      }
    }
    console.log(`${key} -> ${code}`);
    res.writeHead(code, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(reply));
  });
}).listen(port, '127.0.0.1', () => console.log(`stand-in operator API on http://127.0.0.1:${port}/api/`));
