-- The user's database (filesDir/user/<id>/data.db), as the app's Dart side creates it: the tables
-- and columns that the Android data layer reads and writes.
CREATE TABLE book (
    id TEXT PRIMARY KEY NOT NULL,
    name TEXT NOT NULL DEFAULT '',
    seq_id INTEGER NOT NULL DEFAULT -1,
    deleted INTEGER NOT NULL DEFAULT 0,
    sync_status INTEGER NOT NULL DEFAULT 0,
    enable INTEGER NOT NULL DEFAULT 1,
    created_at INTEGER NOT NULL DEFAULT 0,
    updated_at INTEGER NOT NULL DEFAULT 0,
    book_order INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE category (
    id TEXT PRIMARY KEY NOT NULL,
    parent_id TEXT NOT NULL DEFAULT '',
    book_id TEXT NOT NULL DEFAULT '',
    name TEXT NOT NULL DEFAULT '',
    icon TEXT NOT NULL DEFAULT '',
    icon_color TEXT NOT NULL DEFAULT '',
    type INTEGER NOT NULL DEFAULT 2,
    seq_id INTEGER NOT NULL DEFAULT -1,
    sync_status INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0,
    created_at INTEGER NOT NULL DEFAULT 0,
    updated_at INTEGER NOT NULL DEFAULT 0,
    category_order INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE capital_basic (
    id TEXT PRIMARY KEY NOT NULL,
    name TEXT NOT NULL DEFAULT '',
    icon TEXT NOT NULL DEFAULT '',
    balance INTEGER NOT NULL DEFAULT 0,
    card_no TEXT NOT NULL DEFAULT '',
    type INTEGER NOT NULL DEFAULT 0,
    hided INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0,
    capital_order INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE capital_credit (
    credit_id TEXT PRIMARY KEY NOT NULL,
    credit_limit INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE transaction_basic (
    id TEXT PRIMARY KEY NOT NULL,
    parent_id TEXT NOT NULL DEFAULT '',
    book_id TEXT NOT NULL DEFAULT '',
    category_id TEXT NOT NULL DEFAULT '',
    type INTEGER NOT NULL DEFAULT 0,
    transaction_status INTEGER NOT NULL DEFAULT 0,
    money INTEGER NOT NULL DEFAULT 0,
    discount INTEGER NOT NULL DEFAULT 0,
    fee INTEGER NOT NULL DEFAULT 0,
    from_capital_id TEXT NOT NULL DEFAULT '',
    to_capital_id TEXT NOT NULL DEFAULT '',
    remark TEXT NOT NULL DEFAULT '',
    time INTEGER NOT NULL DEFAULT 0,
    end_time INTEGER NOT NULL DEFAULT 0,
    record_way INTEGER NOT NULL DEFAULT 0,
    excluded INTEGER NOT NULL DEFAULT 0,
    unique_no TEXT NOT NULL DEFAULT '',
    source INTEGER NOT NULL DEFAULT 0,
    seq_id INTEGER NOT NULL DEFAULT -1,
    deleted INTEGER NOT NULL DEFAULT 0,
    created_at INTEGER NOT NULL DEFAULT 0,
    updated_at INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE category_match (
    id TEXT PRIMARY KEY NOT NULL,
    remark TEXT NOT NULL DEFAULT '',
    category_name TEXT NOT NULL DEFAULT '',
    capital_name TEXT NOT NULL DEFAULT '',
    type INTEGER NOT NULL DEFAULT 2
);
