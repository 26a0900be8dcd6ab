-- Stand-in backend for tests and local runs: core tables (schema-2.sql adds the rest).
-- Dates are text 'YYYY-MM-DD HH:MM:SS' (local time). Designations: 1 admin, 2 distributor,
-- 3 sub-distributor, 4 retailer (the only one the app lets in).

CREATE TABLE users (
    id INTEGER PRIMARY KEY,
    user_name TEXT NOT NULL UNIQUE,
    password TEXT NOT NULL,
    member_key TEXT NOT NULL,
    member_salt TEXT NOT NULL,
    designation TEXT NOT NULL,
    parent_id INTEGER REFERENCES users(id),
    name TEXT NOT NULL,
    email TEXT,
    mobile TEXT,
    balance REAL NOT NULL DEFAULT 0,
    group_topup TEXT NOT NULL DEFAULT '1',
    force_logout TEXT NOT NULL DEFAULT '0',
    gcm_id TEXT
);

-- auto_confirm 0: the operator confirms later, so its top-ups stay 'Pending'.
CREATE TABLE operators (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    mobile_pattern TEXT NOT NULL,
    auto_confirm INTEGER NOT NULL DEFAULT 1
);

-- The operators a user may top up, with the user's commission in percent.
CREATE TABLE user_operators (
    user_id INTEGER NOT NULL REFERENCES users(id),
    operator_id INTEGER NOT NULL REFERENCES operators(id),
    commission REAL NOT NULL DEFAULT 0,
    PRIMARY KEY (user_id, operator_id)
);

CREATE TABLE groups (
    id INTEGER PRIMARY KEY,
    user_id INTEGER NOT NULL REFERENCES users(id),
    operator_id INTEGER NOT NULL REFERENCES operators(id),
    name TEXT NOT NULL,
    created_at TEXT NOT NULL
);

CREATE TABLE group_members (
    id INTEGER PRIMARY KEY,
    group_id INTEGER NOT NULL REFERENCES groups(id),
    name TEXT NOT NULL,
    mobile TEXT NOT NULL,
    created_at TEXT NOT NULL
);

-- One group top-up: amount per member, total = amount * members.
CREATE TABLE group_topups (
    id INTEGER PRIMARY KEY,
    user_id INTEGER NOT NULL REFERENCES users(id),
    group_id INTEGER NOT NULL REFERENCES groups(id),
    operator_id INTEGER NOT NULL REFERENCES operators(id),
    amount REAL NOT NULL,
    members INTEGER NOT NULL,
    total REAL NOT NULL,
    status TEXT NOT NULL,
    created_at TEXT NOT NULL
);

-- status: 'Success', 'Pending', 'Failed' or 'Reversed'; group_topup_id set for a group top-up's rows.
CREATE TABLE topups (
    id INTEGER PRIMARY KEY,
    user_id INTEGER NOT NULL REFERENCES users(id),
    operator_id INTEGER NOT NULL REFERENCES operators(id),
    mobile TEXT NOT NULL,
    amount REAL NOT NULL,
    commission REAL NOT NULL DEFAULT 0,
    status TEXT NOT NULL,
    txn_id TEXT,
    group_topup_id INTEGER REFERENCES group_topups(id),
    member_name TEXT,
    source TEXT,
    created_at TEXT NOT NULL
);

-- Every change of a user's balance: type 'Debit' or 'Credit'.
CREATE TABLE transactions (
    id INTEGER PRIMARY KEY,
    user_id INTEGER NOT NULL REFERENCES users(id),
    type TEXT NOT NULL,
    amount REAL NOT NULL,
    balance_after REAL NOT NULL,
    remark TEXT,
    topup_id INTEGER REFERENCES topups(id),
    created_at TEXT NOT NULL
);

-- payment_mode 1 cash, 2 bank transfer; receipt holds the Base64 image ('' when none).
CREATE TABLE wallet_requests (
    id INTEGER PRIMARY KEY,
    user_id INTEGER NOT NULL REFERENCES users(id),
    amount REAL NOT NULL,
    payment_mode TEXT NOT NULL,
    reference TEXT,
    comment TEXT,
    receipt TEXT NOT NULL DEFAULT '',
    status TEXT NOT NULL DEFAULT 'Pending',
    created_at TEXT NOT NULL
);

CREATE TABLE notifications (
    id INTEGER PRIMARY KEY,
    user_id INTEGER NOT NULL REFERENCES users(id),
    title TEXT NOT NULL,
    message TEXT NOT NULL,
    is_read INTEGER NOT NULL DEFAULT 0,
    created_at TEXT NOT NULL
);

-- One-time codes; purpose 'forgot_password' here (others may add their own purposes).
CREATE TABLE otp_codes (
    id INTEGER PRIMARY KEY,
    user_id INTEGER NOT NULL REFERENCES users(id),
    purpose TEXT NOT NULL,
    code TEXT NOT NULL,
    target TEXT,
    used INTEGER NOT NULL DEFAULT 0,
    created_at TEXT NOT NULL
);

-- One row per login, with the device fields the login sends.
CREATE TABLE login_logs (
    id INTEGER PRIMARY KEY,
    user_id INTEGER NOT NULL REFERENCES users(id),
    ip_address TEXT,
    mac_address TEXT,
    os_details TEXT,
    imei TEXT,
    gcm_id TEXT,
    app_version TEXT,
    status TEXT NOT NULL,
    created_at TEXT NOT NULL
);
