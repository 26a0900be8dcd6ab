-- Stand-in backend for tests and local runs: tables of the report, support, settings and profile
-- endpoints (ReportRoutes, SupportRoutes, ProfileRoutes); runs after schema.sql.

-- Profile fields: gender code 0-2 (the app's spinner position), province id, city, address; the
-- alternate mobile (mobile type 2; users.mobile is type 1) and the M-PIN.
ALTER TABLE users ADD COLUMN gender TEXT NOT NULL DEFAULT '0';
ALTER TABLE users ADD COLUMN province_id INTEGER NOT NULL DEFAULT 1;
ALTER TABLE users ADD COLUMN city TEXT;
ALTER TABLE users ADD COLUMN address TEXT;
ALTER TABLE users ADD COLUMN alt_mobile TEXT;
ALTER TABLE users ADD COLUMN mpin TEXT;

-- Ids 1..n without gaps: the app selects a province at spinner position id - 1.
CREATE TABLE provinces (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL
);

-- Money sent to a user by an upline (the fund received report).
CREATE TABLE fund_transfers (
    id INTEGER PRIMARY KEY,
    from_user_id INTEGER NOT NULL REFERENCES users(id),
    to_user_id INTEGER NOT NULL REFERENCES users(id),
    transfer_amt REAL NOT NULL,
    created_on TEXT NOT NULL
);

-- A top-up taken back (the reversed transaction report); status 'Success' or 'Pending'.
CREATE TABLE reversed_transactions (
    id INTEGER PRIMARY KEY,
    topup_id INTEGER NOT NULL REFERENCES topups(id),
    user_id INTEGER NOT NULL REFERENCES users(id),
    amount REAL NOT NULL,
    status TEXT NOT NULL,
    reason TEXT,
    reversed_on TEXT NOT NULL
);

CREATE TABLE disputes (
    id INTEGER PRIMARY KEY,
    topup_id INTEGER NOT NULL REFERENCES topups(id),
    user_id INTEGER NOT NULL REFERENCES users(id),
    message TEXT,
    status TEXT NOT NULL DEFAULT 'Open',
    created_on TEXT NOT NULL
);

CREATE TABLE support_categories (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL
);

-- image_name is '' when no image was sent; image_base64 holds the sent image.
CREATE TABLE tickets (
    id INTEGER PRIMARY KEY,
    user_id INTEGER NOT NULL REFERENCES users(id),
    category_id INTEGER NOT NULL REFERENCES support_categories(id),
    subject TEXT NOT NULL,
    message TEXT NOT NULL,
    priority TEXT NOT NULL,
    status TEXT NOT NULL DEFAULT 'Open',
    image_name TEXT NOT NULL DEFAULT '',
    image_base64 TEXT NOT NULL DEFAULT '',
    created_on TEXT NOT NULL,
    resolved_on TEXT
);

-- user_id NULL: a reply of the support desk.
CREATE TABLE ticket_messages (
    id INTEGER PRIMARY KEY,
    ticket_id INTEGER NOT NULL REFERENCES tickets(id),
    user_id INTEGER REFERENCES users(id),
    sender_name TEXT NOT NULL,
    message TEXT NOT NULL,
    image_name TEXT NOT NULL DEFAULT '',
    image_base64 TEXT NOT NULL DEFAULT '',
    created_on TEXT NOT NULL
);
