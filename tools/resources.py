# Generates placeholder resources (pack/nfo, PNG files, silent MIDI tunes)
# into src/main/resources/. Run from the project root: python3 tools/resources.py
import os
import random
import struct
import zlib

OUT = os.path.join("src", "main", "resources")
LIGHT, DARK, CLEAR = 0xC8C0A8, 0x404858, 0xFF00FF


def colours(seed, n):
    rng = random.Random(seed)
    out = []
    for v in rng.sample(range(128 ** 3), n):
        r, g, b = v >> 14, (v >> 7) & 127, v & 127
        out.append(((64 + r) << 16) | ((64 + g) << 8) | (64 + b))
    return out


def frames(w, h, cols=1, rows=1):
    fw, fh = w // cols, h // rows
    return [bytes((y // fh) * cols + x // fw for x in range(w)) for y in range(h)]


def cursor(w):
    return [bytes(0 if min(x, y, w - 1 - x, w - 1 - y) < 2 else 1 for x in range(w)) for y in range(w)]


def grid_rows(grid, size, w=None, h=None, at=(0, 0)):
    w, h = w or size, h or size
    px = [bytearray(w) for _ in range(h)]
    for y in range(size):
        for x in range(size):
            px[at[1] + y][at[0] + x] = grid[y * size + x]
    return px


def scanlines(rows):
    return zlib.compress(b"".join(b"\0" + bytes(r) for r in rows), 9)


def packed(rows, palettes):
    data = scanlines(rows)
    assert len(data) <= 65536 and 1 <= len(palettes[0]) <= 256
    out = struct.pack(">HHBBB", len(rows[0]) - 1, len(rows) - 1, 8, len(palettes[0]) - 1, len(palettes))
    for pal in palettes:
        out += b"\2" + b"".join(struct.pack(">I", c)[1:] for c in pal)
    return out + struct.pack(">H", len(data) - 1) + data


def chunk(kind, body):
    return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))


def png(rows, pal):
    ihdr = struct.pack(">IIBBBBB", len(rows[0]), len(rows), 8, 3, 0, 0, 0)
    out = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
    out += chunk(b"PLTE", b"".join(struct.pack(">I", c)[1:] for c in pal))
    if CLEAR in pal:
        out += chunk(b"tRNS", bytes(0 if c == CLEAR else 255 for c in pal[:pal.index(CLEAR) + 1]))
    return out + chunk(b"IDAT", scanlines(rows)) + chunk(b"IEND", b"")


def flat(rid, w, h, cols=1, rows=1, npal=1):
    return packed(frames(w, h, cols, rows), [colours(rid * 100 + p, cols * rows) for p in range(npal)])


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


rng = random.Random(20240611)
sizes, grids = [], []
for p in range(90):
    size = (5, 10, 15)[(p % 15) // 5]
    while True:
        g = bytes(1 if rng.random() < 0.6 else 0 for _ in range(size * size))
        if 0 < sum(g) < len(g) and g not in grids:
            break
    sizes.append(size)
    grids.append(g)
spot = [((i % 5) * 16, (i // 5) * 16) for i in range(15)]

res = {
    0: flat(0, 66, 66), 1: flat(1, 24, 24, npal=12), 7: flat(7, 104, 61),
    8: flat(8, 621, 42, 69, 3), 9: flat(9, 163, 360, npal=6),
    10: flat(10, 216, 36, 6, 1, 12), 11: flat(11, 98, 18, npal=6),
    12: flat(12, 76, 38, 4, 2, 6), 15: packed(cursor(21), [colours(15, 1) + [CLEAR]]),
    18: flat(18, 80, 18, 5, 1, 6), 21: flat(21, 53, 103, npal=6),
    22: flat(22, 103, 59, npal=6), 23: flat(23, 53, 20), 24: flat(24, 20, 59),
    33: flat(33, 48, 10, 3, 1), 158: flat(158, 32, 32), 160: flat(160, 64, 16, 4, 1, 6),
    149: bytes([90] + sizes) + b"".join(grids),
    150: bytes([23, 50, 0, 6, 95, 50, 1, 7, 23, 91, 2, 8, 95, 91, 3, 9, 23, 132, 4, 10, 95, 132, 5, 11]),
}
for rid in range(34, 41):
    res[rid] = flat(rid, 88, 88)
for s in range(6):
    sheet = [bytearray(80) for _ in range(48)]
    for i in range(15):
        p = s * 15 + i
        for y, row in enumerate(grid_rows(grids[p], sizes[p])):
            sheet[spot[i][1] + y][spot[i][0]:spot[i][0] + sizes[p]] = row
    res[41 + s] = packed(sheet, [[LIGHT, DARK]])
    res[152 + s] = bytes([15] + [v for i in range(15) for v in (sizes[s * 15 + i],) + spot[i]])
for p in range(90):
    res[47 + p] = packed(grid_rows(grids[p], sizes[p]), [[LIGHT, DARK]])

pack, table = b"", b""
for rid in range(161):
    blob = res.get(rid, b"")
    table += struct.pack(">BbII", 0, -1, len(pack) if blob else 0, len(blob))
    pack += blob
write("pack", pack)
write("nfo", bytes([1, 4]) + b"pack" + struct.pack(">H", 161) + table)

pngs = {
    "gameLogo.png": (200, 100), "soundAsk.png": (640, 40), "bg.png": (176, 208),
    "logo51.png": (30, 30), "logo52.png": (30, 30), "screen.png": (640, 360),
    "title.png": (220, 40), "last.png": (640, 360), "last1.png": (640, 360),
    "sp.png": (100, 50), "mo.png": (100, 50), "10x10/0.png": (165, 13, 15, 1),
    "10x10/1.png": (60, 30, 4, 2), "10x10/4.png": (70, 161), "10x10/5.png": (161, 79),
    "10x10/6.png": (70, 16), "10x10/7.png": (16, 79), "15x15/4.png": (70, 241),
    "15x15/5.png": (241, 79),
}
pngs.update(("logo%d.png" % i, (30, 30)) for i in range(6))
for name, spec in sorted(pngs.items()):
    cols, rows = spec[2:] or (1, 1)
    write(name, png(frames(spec[0], spec[1], cols, rows), colours(name, cols * rows)))
write("10x10/2.png", png(cursor(17), colours("10x10/2.png", 1) + [CLEAR]))

track = b"\0\xff\x51\x03\x07\xa1\x20" + b"\x81\x40\xff\x2f\0"
midi = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track
for name in ("sound1", "music0", "music3", "music4", "music5", "music7", "music8"):
    write(name + ".mid", midi)
